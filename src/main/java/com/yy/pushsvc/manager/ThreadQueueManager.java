/*
 * Runs posted Runnables one at a time, in order, on a single daemon HandlerThread named
 * Queue-Thread. init must run first: until then mHandler is null, so post, postDelayed and remove
 * throw inside their try blocks, and the Runnable is dropped with only a stack trace.
 */
package com.yy.pushsvc.manager;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadQueueManager {
    public static ThreadQueueManager INSTANCE = null;
    public HandlerThread mThread = null;
    public Handler mHandler = null;

    public static ThreadQueueManager getInstance(){
        if (INSTANCE == null){
            INSTANCE = new ThreadQueueManager();
        }
        return INSTANCE;
    }

    public void init(){
        try{
            // Creates the thread only once, so repeated init calls reuse the same queue.
            if (mThread == null){
                mThread = new HandlerThread("Queue-Thread");
                mThread.setDaemon(true);
                mThread.start();
                mHandler = new Handler(mThread.getLooper());
            }
        }catch(Throwable e){
            e.printStackTrace();
        }
    }

    public void post(Runnable runnable){
        try{
            mHandler.post(runnable);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void postDelayed(Runnable runnable, long delay){
        try{
            mHandler.postDelayed(runnable, delay);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void remove(Runnable runnable){
        try{
            mHandler.removeCallbacks(runnable);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

}
