/*
 * Runs a task synchronously on a Handler's thread and blocks the caller until the task has
 * finished.
 */
package com.yy.skymedia.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public class HandlerUtils {

    /**
     * Runs the runnable on the handler's thread and returns once it has finished; on that thread
     * itself it runs at once.
     */
    public static void postRunnableAndWaitFinish(Handler handler, final Runnable runnable) {
        // Running directly on the handler's own looper thread avoids waiting on a latch that only
        // this same thread could release.
        if (handler.getLooper() == Looper.myLooper()) {
            runnable.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        boolean posted = handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    // countDown sits in finally so that a runnable which throws still releases the
                    // waiting thread.
                    done.countDown();
                }
            }
        });
        // post fails when the looper is quitting; returning at once then avoids waiting forever,
        // although the runnable never ran.
        if (!posted) {
            return;
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns without waiting further, possibly before the
            // runnable has finished.
            Thread.currentThread().interrupt();
        }
    }
}
