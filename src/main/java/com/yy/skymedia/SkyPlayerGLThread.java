/*
 * Owns an EGL context and a window surface on a dedicated looper thread. start creates the handler
 * on the new looper. init then asks that thread to create the EglCore and waits up to one second
 * for it. setSurface later creates the WindowSurface or points it at a new surface on that same
 * thread, and release tears both down.
 */
package com.yy.skymedia;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.yy.skymedia.glcore.WindowSurface;
import com.yy.skymedia.glcore.core.EglCore;
import com.yy.skymedia.glcore.core.EglCoreFactory;

public class SkyPlayerGLThread extends HandlerThread implements Handler.Callback {

    @SuppressLint("StaticFieldLeak")
    public EglCore mEglCore;
    public WindowSurface mWindowSurface = null;
    public Handler mHandler = null;
    /**
     * Monitor that init waits on until initInternal notifies it.
     */
    public Object mInitReady = new Object();

    public static final int MSG_INIT = 1;
    public static final int MSG_UPDATE_SURFACE = 2;

    public SkyPlayerGLThread(String name) {
        super(name);
    }

    public EglCore getGlContext() {
        return mEglCore;
    }

    public void setSurface(Surface surface) {
        Message msg = Message.obtain();
        msg.what = MSG_UPDATE_SURFACE;
        msg.obj = surface;
        mHandler.sendMessage(msg);
    }

    public WindowSurface getWindowSurface() {
        return mWindowSurface;
    }

    /**
     * HandlerThread.getLooper blocks until the new thread has prepared its looper, so mHandler is
     * ready when start returns.
     */
    @Override
    synchronized public void start() {
        super.start();
        mHandler = new Handler(this.getLooper(), this);
    }

    /**
     * Must follow start. The message is sent while the monitor is held and wait releases it, so
     * the notify from the GL thread cannot fire before this thread is waiting. If creation takes
     * longer than 1000 ms, init returns anyway and mEglCore may still be null.
     */
    public void init() {
        synchronized (mInitReady) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_INIT;
            mHandler.sendMessage(msg);

            try {
                mInitReady.wait(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the calling thread rather than through the handler.
     */
    public void release() {
        if (mWindowSurface != null) {
            mWindowSurface.releaseEglSurface(false);
            mWindowSurface.makeNoSurface();
            mWindowSurface = null;
        }

        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        switch (msg.what) {
            case MSG_INIT:
                initInternal();
                break;
            case MSG_UPDATE_SURFACE: {
                updateSurface(msg.obj);
            }
            default:
                break;
        }

        // Returning true marks every message as handled.
        return true;
    }

    private void initInternal() {
        mEglCore = EglCoreFactory.createEGL();

        synchronized (mInitReady) {
            mInitReady.notify();
        }
    }

    /**
     * The first call creates the WindowSurface with the given surface. Each call then releases the
     * EGL surface when the surface is null, or rebuilds it for a new one.
     */
    private void updateSurface(Object surface) {
        if (mWindowSurface == null) {
            mWindowSurface = new WindowSurface(surface, mEglCore);
            SkyLog.info("SkyPlayerGLThread", "create WindowSurface" + mWindowSurface);
        }

        if (surface == null) {
        	mWindowSurface.releaseEglSurface(false);
        	mWindowSurface.makeNoSurface();
    	} else { 
        	mWindowSurface.reCreate(surface);
        }
    }
}
