/*
 * Decodes image bytes into a bitmap paired with its EXIF data. It also offers two helpers that
 * work on their own: a power-of-two downsampling factor and a center crop to a height/width ratio.
 * When cropCenter makes a new bitmap, it recycles the one it was given, so callers must not use
 * the input afterwards.
 */
package app.decode

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import app.result.PictureResult
import java.io.ByteArrayInputStream
import java.io.IOException

object ExifDecoder {

    @Throws(IOException::class)
    fun decode(source: ByteArray): PictureResult {
        // EXIF is read from its own stream over the array, and the bitmap decode below reads the
        // whole array again from offset 0.
        val ei = ByteArrayInputStream(source).use { ExifInterface(it) }
        val bitmap = BitmapFactory.decodeByteArray(source, 0, source.size)
            ?: throw IOException("Unable to decode image")
        val w = bitmap.width
        val h = bitmap.height
        // The last argument is fixed at 0f and is not taken from the EXIF data.
        return PictureResult(bitmap, ei, w, h, 0f)
    }

    fun calculateInSampleSize(width: Int, height: Int, reqWidth: Int, reqHeight: Int): Int {
        // 设置默认缩放方式为1，既不缩放
        var inSampleSize = 1
        // If neither side exceeds its target, the factor stays 1.
        if (height > reqHeight || width > reqWidth) {
            // A required size of 0 means that dimension is not limited
            while ((height / inSampleSize > reqHeight && reqHeight != 0) || (width / inSampleSize > reqWidth && reqWidth != 0)) {
                // Example: 4000x3000 with a 1000x1000 target goes 1, 2, 4 and stops at 4, since
                // 3000/4 = 750 and 4000/4 = 1000 are no longer greater.
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    // Crops the bitmap around its center so that height / width matches the given ratio
    fun cropCenter(source: Bitmap, ratio: Float): Bitmap {
        var resultBitmap = source
        // xh is the width that gives the wanted ratio at the current height.
        val xh = source.height / ratio
        if (source.width == xh.toInt()) {
            return source
        }
        // Example: 400x300 at ratio 1 gives xh 300 and a 50-pixel side margin; at ratio 0.5, xh is
        // 600, the margin is negative, and the height is cropped instead.
        val mediatrixX = (source.width - xh) / 2
        if (mediatrixX > 0) {
            val bitmap = Bitmap.createBitmap(source, mediatrixX.toInt(), 0, xh.toInt(), source.height.toFloat().toInt())
            // createBitmap can return the source itself, so the source is recycled only when a
            // different bitmap came back.
            if (source !== bitmap) {
                source.recycle()
            }
            return bitmap
        }

        val yw = ratio * source.width
        if (source.height == yw.toInt()) {
            return source
        }

        val mediatrixY = (source.height - yw) / 2
        if (mediatrixY > 0) {
            val bitmap = Bitmap.createBitmap(source, 0, mediatrixY.toInt(), source.width.toFloat().toInt(), yw.toInt())
            if (source !== bitmap) {
                source.recycle()
            }
            resultBitmap = bitmap
        }
        // When neither margin is positive, the source is returned uncropped.
        return resultBitmap
    }
}
