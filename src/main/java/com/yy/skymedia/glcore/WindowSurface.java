/*
 * Stores a window object, but builds its EGL surface only when reCreate is called; the constructor
 * just keeps the window.
 */
package com.yy.skymedia.glcore;

import android.view.Surface;

import com.yy.skymedia.glcore.core.EglCore;
import com.yy.skymedia.glcore.core.EglSurface;

/**
 * An EGL window surface over a Surface or SurfaceTexture; reCreate builds the EGL surface.
 */
public class WindowSurface extends EglSurface {
    public Object mSurface;

    public WindowSurface(Object surface, EglCore eglCore) {
        super(eglCore);
        mSurface = surface;
    }

    /**
     * Builds the EGL surface for the given window, replacing the one before.
     */
    public void reCreate(Object surface) {
        mSurface = surface;
        createWindowSurface(surface);
    }

    /**
     * Releases the EGL surface, and the window Surface too when releaseSurface is set.
     */
    public void releaseEglSurface(boolean releaseSurface) {
        releaseEglSurface();
        // Only a Surface is released; a SurfaceTexture or any other object is left to its owner.
        if (releaseSurface && mSurface instanceof Surface) {
            ((Surface) mSurface).release();
        }
        // Cleared in every case, so a later reCreate must supply the window again.
        mSurface = null;
    }
}
