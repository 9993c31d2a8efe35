/*
 * readBitmap copies the currently bound framebuffer into one direct buffer of 4 bytes per pixel
 * (RGBA), then into a new ARGB_8888 bitmap. The buffer is reused across reads; destroy drops it,
 * after which readBitmap returns null.
 */
package com.yy.android.ofcamerarender.ofrender.opengl.pbo

import android.graphics.Bitmap
import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Reads the bound framebuffer of the given size back into a bitmap.
 */
class PackPixelBufferObject(val width: Int, val height: Int) {

    private var buffer: ByteBuffer? =
        ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder())

    fun readBitmap(): Bitmap? {
        val buf = buffer ?: return null
        // The buffer is rewound first so glReadPixels fills it from the start.
        buf.rewind()
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf)
        // It is rewound again so copyPixelsFromBuffer reads from the first pixel.
        buf.rewind()
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.copyPixelsFromBuffer(buf)
        return bitmap
    }

    fun destroy() {
        buffer = null
    }
}
