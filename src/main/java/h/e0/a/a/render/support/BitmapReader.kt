/*
 * Reads the pixels of the current GL read target into a new ARGB_8888 Bitmap. captureTexture wraps
 * that read between the texture's bind and unbind calls, so the read sees whatever that binding
 * sets up.
 */
package h.e0.a.a.render.support

import android.graphics.Bitmap
import android.opengl.GLES20
import app.gl.core.GlTexture2
import java.nio.IntBuffer

object BitmapReader {

    /**
     * 将像素数据写入至 Bitmap
     * 调用前需要通过 glBindFrameBuffer 绑定要读取的纹理
     */
    fun readPixelsToBitmap(width: Int, height: Int): Bitmap? {
        // One Int holds the four RGBA bytes of one pixel, so width * height Ints fit the whole
        // frame; position 0 lets glReadPixels fill it from the start.
        val pixelBuffer = IntBuffer.allocate(width * height)
        pixelBuffer.position(0)
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer)

        val frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // glReadPixels wrote R, G, B, A bytes in order, and that is also the in-memory byte order
        // of ARGB_8888, so the bytes are copied without any channel swap.
        frameBitmap.copyPixelsFromBuffer(pixelBuffer)

        return frameBitmap
    }

    /**
     * 捕获纹理内容,输出为 Bitmap
     */
    fun captureTexture(inputTexture: GlTexture2, width: Int, height: Int): Bitmap? {
        inputTexture.bind()
        val frameBitmap = readPixelsToBitmap(width, height)
        inputTexture.unbind()
        return frameBitmap
    }
}
