/*
 * calculateAsync starts the work on Dispatchers.Default, in a new scope for each call, and returns
 * its Deferred at once. The RGBA bytes become a bitmap, which is converted to RGB_565 and trimmed
 * to an even width; a platform FaceDetector then looks for at most one face. A zero size or too
 * few bytes gives null, and a detector error counts as no face.
 */
package com.yy.android.ofcamerarender.ofrender.utils

import android.graphics.Bitmap
import android.graphics.PointF
import android.media.FaceDetector
import app.render.model.FrameResult
import com.orangefilter.OrangeFilter
import java.nio.ByteBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

/**
 * Finds the face in a frame. The result carries the centre of the first face as a share of the
 * frame size, or -1 for each when no face is found.
 */
object FaceUtils {

    /** The platform detector needs no model files. */
    fun initFaceModels() {
    }

    /**
     * data holds the frame's RGBA pixels, previewWidth x previewHeight; angle and the detection
     * options are not needed by the platform detector.
     */
    fun calculateAsync(
        detectFeature: Int,
        dectectInteral: Long,
        previewWidth: Int,
        previewHeight: Int,
        data: ByteArray,
        angle: Float
    ): Deferred<FrameResult?> = CoroutineScope(Dispatchers.Default).async {
        if (previewWidth <= 0 || previewHeight <= 0 || data.size < previewWidth * previewHeight * 4) {
            return@async null
        }
        val rgba = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888)
        rgba.copyPixelsFromBuffer(ByteBuffer.wrap(data))
        // The detector wants RGB_565 and an even width.
        val evenWidth = previewWidth and 1.inv()
        val rgb565 = rgba.copy(Bitmap.Config.RGB_565, false)
        val input = if (evenWidth == previewWidth) rgb565 else Bitmap.createBitmap(rgb565, 0, 0, evenWidth, previewHeight)
        val faces = arrayOfNulls<FaceDetector.Face>(1)
        val found = try {
            FaceDetector(evenWidth, previewHeight, 1).findFaces(input, faces)
        } catch (e: Exception) {
            0
        }
        val face = faces[0]
        if (found > 0 && face != null) {
            val mid = PointF()
            face.getMidPoint(mid)
            // The midpoint is divided by the full preview size, so a centre at x 320 on a frame
            // 640 wide gives 0.5.
            FrameResult(OrangeFilter.OF_FrameData(), mid.x / previewWidth, mid.y / previewHeight)
        } else {
            FrameResult(OrangeFilter.OF_FrameData(), -1f, -1f)
        }
    }
}
