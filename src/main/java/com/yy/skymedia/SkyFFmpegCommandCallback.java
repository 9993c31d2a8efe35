/*
 * Receives command progress as a percent and answers whether to cancel.
 */
package com.yy.skymedia;

public interface SkyFFmpegCommandCallback {
    void onProgress(final double percent);
    boolean shouldBeCancelled();
}
