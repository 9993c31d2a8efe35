/*
 * Base Runnable that owns the GL context manager, the filter engine context and the temp file
 * list. It turns a filter's output texture into a Bitmap, using either a reusable pixel-pack
 * buffer or a direct pixel read.
 */
package app.render.worker

import android.graphics.Bitmap
import android.opengl.GLES20
import app.filter.orange.FilterEngine
import app.gl.GlContextManager
import app.log.logSimpleNameDebug
import app.render.model.FilterTask
import h.e0.a.a.render.support.BitmapReader
import com.yy.android.ofcamerarender.ofrender.OFRender
import com.yy.android.ofcamerarender.ofrender.opengl.pbo.PackPixelBufferObject

/**
 * Base runnable that owns the EGL environment and the OF context, and reads back the rendered picture.
 */
abstract class RenderWorker : Runnable {

    val eglEnvironment = GlContextManager()
    val ofContext = FilterEngine()
    val textureIds = IntArray(1) { -1 }
    val tempFiles = ArrayList<String>()
    /**
     * Created lazily and kept across reads, then rebuilt when the requested size changes.
     */
    private var pbo: PackPixelBufferObject? = null

    private fun readPixelsDirect(ofFilter: FilterTask): Bitmap? {
        return BitmapReader.readPixelsToBitmap(ofFilter.textureSize.width, ofFilter.textureSize.height)
    }

    /**
     * Reuses the buffer when width and height match the filter's textureSize. Otherwise it
     * destroys the buffer and recreates it at that size before reading.
     */
    private fun readPixelsViaPbo(ofFilter: FilterTask): Bitmap? {
        if (pbo == null) {
            pbo = PackPixelBufferObject(ofFilter.textureSize.width, ofFilter.textureSize.height)
        } else {
            // need rebuild
            if (!(pbo!!.width == ofFilter.textureSize.width && pbo!!.height == ofFilter.textureSize.height)) {
                pbo!!.destroy()
                pbo = PackPixelBufferObject(ofFilter.textureSize.width, ofFilter.textureSize.height)
            } else {
                return pbo!!.readBitmap()
            }
        }
        return pbo!!.readBitmap()
    }

    /**
     * Binds the output texture for the read and takes the buffer path only when the cache reports
     * support and GL is at least 3.0. Afterwards it unbinds and binds texture 0 so GL_TEXTURE_2D
     * is left clear.
     */
    fun captureRenderPic(ofFilter: FilterTask): Bitmap? {
        ofFilter.outputTexture.bind()
        // 0x30000 is OpenGL ES 3.0
        val bitmap = if (OFRender.cache.isPboSupported() && OFRender.openGlVersion >= 0x30000) {
            logSimpleNameDebug("Obtain render pic via pbo")
            readPixelsViaPbo(ofFilter)
        } else {
            logSimpleNameDebug("Obtain render pic via normal")
            readPixelsDirect(ofFilter)
        }
        ofFilter.outputTexture.unbind()
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        return bitmap
    }


}
