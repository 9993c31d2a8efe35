/*
 * Passed to SkyExportTask.start, which hands it to native code together with the encoding
 * parameters.
 */
package com.yy.skymedia;

/**
 * Events of one video export. shouldBeCancelled is polled while the export runs.
 */
public interface SkyEncodingCallback {
    void onProgress(double currentTime, double totalTime);

    void onError(int error);

    boolean shouldBeCancelled();

    void onFinish();
}
