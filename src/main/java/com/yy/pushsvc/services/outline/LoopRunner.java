package com.yy.pushsvc.services.outline;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs posted tasks, optionally delayed, on one dedicated background thread that starts when the
 * object is built and ends with onStop.
 */
public class LoopRunner {
    public HandlerThread handlerThread = new HandlerThread("fetch_outline_msg_thread");

    {
        // The thread must start before the handler field below is initialized, because getLooper
        // returns null for a thread that is not alive.
        handlerThread.start();
    }

    public Handler handler = new Handler(handlerThread.getLooper());

    public synchronized void onStop(){
        handler = null;
        handlerThread.quit();
    }

    public synchronized void postDelay(Runnable calLback, long delay){
        handler.postDelayed(calLback, delay);
    }
}
