/*
 * The pbuffer surface is created in the constructor, with the given width and height, on the given
 * EglCore.
 */
package com.yy.skymedia.glcore;

import com.yy.skymedia.glcore.core.EglCore;
import com.yy.skymedia.glcore.core.EglSurface;

/**
 * An off-screen (pbuffer) EGL surface of a fixed size.
 */
public class OffscreenSurface extends EglSurface {

    public OffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        createOffscreenSurface(width, height);
    }
}
