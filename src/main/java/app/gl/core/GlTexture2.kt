/*
 * Manages one GL texture name through its lifetime. setup, update and prepare each call create
 * first, so whichever runs first generates the name with linear filtering and edge clamping.
 * update fills the texture from a bitmap and prepare reserves blank storage, and each records the
 * size. bind and unbind let a draw use the texture, and release deletes the name so the object can
 * be set up again. Every call needs a GL context that is current on the calling thread.
 */
package app.gl.core

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils

/**
 * One 2D texture on the current GL context. textureId 0 means none is allocated.
 */
class GlTexture2 {

    var textureId: Int = 0
        private set
    var width: Int = 0
        private set
    var height: Int = 0
        private set

    fun isInUse(): Boolean = textureId != 0

    private fun create() {
        // Repeated calls reuse the existing name instead of generating another one.
        if (textureId != 0) return
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        textureId = ids[0]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
    }

    /** Allocates the texture and uploads the bitmap; a null bitmap leaves it empty. */
    fun setup(bitmap: Bitmap?) {
        create()
        update(bitmap)
    }

    /** Uploads the bitmap into the texture, allocating it first when needed. */
    fun update(bitmap: Bitmap?) {
        create()
        // A null bitmap returns here and leaves width and height as they were.
        bitmap ?: return
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        width = bitmap.width
        height = bitmap.height
    }

    /** Allocates an empty RGBA texture of the given size, e.g. as a render target. */
    fun prepare(width: Int, height: Int) {
        create()
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        // Null data reserves storage without filling it, e.g. 1080 × 1920 × 4 bytes for a 1080 ×
        // 1920 target.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        this.width = width
        this.height = height
    }

    fun bind() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
    }

    fun unbind() {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    fun release() {
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
            textureId = 0
        }
        width = 0
        height = 0
    }
}
