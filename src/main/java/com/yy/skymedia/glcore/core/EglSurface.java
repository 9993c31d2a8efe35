package com.yy.skymedia.glcore.core;

import android.annotation.TargetApi;
import android.opengl.EGL14;
import android.opengl.EGLSurface;

import com.yy.skymedia.SkyLog;

/**
 * Common base class for EGL surfaces. There can be multiple surfaces associated with a single context.  */
@TargetApi(17)
public class EglSurface {
    public static final String TAG;

    static {
        TAG = "EglSurface";
    }

    // EglCore object we're associated with.  It may be associated with multiple surfaces.
    public EglCore mEglCore;
    public int mWidth;
    public int mHeight;
    /**
     * EGL_NO_SURFACE marks "not created" or "released". swapBuffers() and releaseEglSurface() test
     * it.
     */
    public EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;

    public EglSurface(EglCore eglCore) {
        mWidth = -1;
        mHeight = -1;
        mEglCore = eglCore;
    }

    /**
     * Creates a window surface.
     */
    @TargetApi(17)
    public void createWindowSurface(Object surface) {
        // Any previous EGLSurface is destroyed before it is replaced, so it is not left without an
        // owner.
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            SkyLog.error(TAG, "surface already created");
            releaseEglSurface();
        }
        // The size is left at -1, so getWidth()/getHeight() always query EGL for window surfaces.
        mEGLSurface = mEglCore.createWindowSurfaceInner(surface);
    }

    /**
     * Creates an off-screen surface.
     *
     * @param width Width in pixels.
     * @param height Height in pixels.
     */
    @TargetApi(17)
    public void createOffscreenSurface(int width, int height) {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            SkyLog.error(TAG, "surface already created");
            releaseEglSurface();
        }
        mEGLSurface = mEglCore.createOffscreenSurfaceInner(width, height);
        // Pbuffer sizes are fixed, so they are cached and EGL is not queried.
        mWidth = width;
        mHeight = height;
    }

    /**
     * Returns the surface's width, in pixels.
     * <p>If the width is not known (e.g. for a window surface), it is queried from EGL.
     */
    public int getWidth() {
        return mWidth < 0 ? mEglCore.querySurface(this, EGL14.EGL_WIDTH) : mWidth;
    }

    /** Returns the surface's height, in pixels.  */
    public int getHeight() {
        return mHeight < 0 ? mEglCore.querySurface(this, EGL14.EGL_HEIGHT) : mHeight;
    }

    /**
     * Returns the EGLSurface object.
     */
    public EGLSurface getEGLSurface() {
        return mEGLSurface;
    }

    /**
     * Sends the presentation time stamp to EGL.  Time is expressed in nanoseconds.
     */
    public void setPresentationTime(long nsecs) {
        mEglCore.setPresentationTime(this, nsecs);
    }

    /**
     * Makes our EGL context and surface current.
     */
    public void makeCurrent() {
        mEglCore.makeCurrent(this);
    }

    /**
     * Keeps the context current but with no surface bound.
     */
    public void makeNoSurface() {
        mEglCore.makeNoSurface();
    }

    /**
     * Makes no context and no surface current.
     */
    public void makeUnCurrent() {
        mEglCore.makeUnCurrent();
    }

    /**
     * Calls eglSwapBuffers.  Use this to "publish" the current frame.
     *
     * @return false on failure
     */
    public boolean swapBuffers() {
        // Checked here so an unset surface gives false instead of reaching eglSwapBuffers.
        if (mEGLSurface == EGL14.EGL_NO_SURFACE) {
            SkyLog.error(TAG, "surface not created");
            return false;
        }
        boolean result = mEglCore.swapBuffers(this);
        if (!result) {
            SkyLog.error(TAG, "WARNING: swapBuffers() failed");
        }
        return result;
    }

    /**
     * Releases any resources associated with the EGL surface. */
    @TargetApi(17)
    public void releaseEglSurface() {
        if (mEGLSurface != EGL14.EGL_NO_SURFACE) {
            // Only the surface is destroyed. mEglCore is left alone, since other surfaces may
            // share it.
            mEglCore.releaseSurfaceInner(mEGLSurface);
            mEGLSurface = EGL14.EGL_NO_SURFACE;
        }
        // Back to "unknown", so a later getWidth() queries EGL again.
        mWidth = mHeight = -1;
    }
}
