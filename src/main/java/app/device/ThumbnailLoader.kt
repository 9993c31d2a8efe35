/*
 * Builds square thumbnails from image files. The decode is first downsampled by powers of two
 * until the longer side is at most the requested size. The result is then centred on a square
 * bitmap filled with a background colour. A single shared Canvas is pointed at each new thumbnail
 * in turn.
 */
package app.device

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import app.camera.util.ScreenUtils
import com.pririvia.camera.base.app.RuntimeContext

object ThumbnailLoader {
    /**
     * The 80 dp default is converted to pixels once, when the object is first used.
     */
    private val defaultThumbSize = ScreenUtils.dpToPx(80F).toInt()

    private val canvas = Canvas()

    /**
     * Only the bounds are read here. For a 4000×3000 image and reqSize 240, the longer side halves
     * 4000→2000→1000→500→250→125, which gives an inSampleSize of 32.
     */
    private fun calculateInSampleSize(path: String, reqSize: Int): Int {
        var inSampleSize = 1
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)

        var imgSize = if (options.outWidth > options.outHeight) {
            options.outWidth
        } else {
            options.outHeight
        }

        while (imgSize > reqSize) {
            imgSize /= 2
            inSampleSize *= 2
        }

        return inSampleSize
    }

    /**
     * This erases the bitmap the canvas targets last, which is the thumbnail that createThumbnail
     * returned most recently.
     */
    fun clearCanvas() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    /**
     * 创建缩略图，Bitmap宽=高
     */
    fun createThumbnail(
        thumbPath: String,
        @ColorRes backgroundColorRes: Int = android.R.color.transparent,
        size: Int = defaultThumbSize
    ): Bitmap? {
        if (thumbPath.isEmpty()) return null

        val sampleSize = calculateInSampleSize(thumbPath, size)
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
            inJustDecodeBounds = false
        }

        val scaleBitmap = BitmapFactory.decodeFile(thumbPath, options) ?: return null

        // After a real decode, outWidth and outHeight hold the sampled size, so the square side is
        // 125 in the example above. An image already smaller than size keeps its own side length.
        var imgSize = if (options.outWidth > options.outHeight) {
            options.outWidth
        } else {
            options.outHeight
        }

        if(imgSize == 0) {
            imgSize = size
        }

        val currPageBitmap = Bitmap.createBitmap(
            imgSize,
            imgSize,
            Bitmap.Config.ARGB_8888
        )
        canvas.setBitmap(currPageBitmap)
        // The background is drawn first so that it shows in the uncovered strips. A 125×94 image
        // is drawn 15.5 px down, leaving strips above and below.
        canvas.drawColor(ResourcesCompat.getColor(RuntimeContext.getAppContext().resources, backgroundColorRes, null))
        canvas.drawBitmap(
            scaleBitmap,
            (imgSize - scaleBitmap.width) / 2F,
            (imgSize - scaleBitmap.height) / 2F,
            null
        )

        // The pixels are already copied into the square bitmap, so the sampled bitmap is recycled
        // at once.
        scaleBitmap.recycle()


        return currPageBitmap
    }
}
