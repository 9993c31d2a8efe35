/*
 * setup first releases any earlier pair. It then builds an EGL core that tries GLES3, creates an
 * offscreen surface of the requested size and makes that surface current. If any step throws, the
 * partial work is undone and setup returns false.
 */
package app.gl.egl

import com.otaliastudios.opengl.core.EglCore
import com.otaliastudios.opengl.surface.EglOffscreenSurface

/**
 * An EGL context with an offscreen surface of the given size, made current on the calling thread.
 */
class EglHelper {
    private var core: EglCore? = null
    private var surface: EglOffscreenSurface? = null

    fun setup(width: Int, height: Int): Boolean {
        release()
        return try {
            val eglCore = EglCore(null, EglCore.FLAG_TRY_GLES3)
            core = eglCore
            surface = EglOffscreenSurface(eglCore, width, height).also { it.makeCurrent() }
            true
        } catch (e: Throwable) {
            release()
            false
        }
    }

    fun isValid() = surface != null

    fun release() {
        // The surface is released before the core that created it.
        surface?.release()
        surface = null
        core?.release()
        core = null
    }
}
