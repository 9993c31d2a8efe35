/*
 * Owns one GlTexture2: setBitmap uploads through its setup, release frees it, and textureId is
 * read from it on each access.
 */
package app.config

import android.graphics.Bitmap
import app.gl.core.GlTexture2

/**
 * A mask bitmap uploaded to a GL texture; the renderer passes textureId to the effect as an extra input.
 */
class MaskLayer {
    private val texture = GlTexture2()

    val textureId: Int get() = texture.textureId

    fun setBitmap(bitmap: Bitmap?) = texture.setup(bitmap)

    fun release() = texture.release()
}
