package app.bitmap.load

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.blankj.utilcode.util.LogUtils
import app.camera.util.BuglyHelper
import app.camera.util.ScreenUtils

object BitmapLoadUtils {
    const val TAG = "BitmapLoadUtils"

    /**
     * Calculate proper inSampleSize
     * @param options [BitmapFactory.Options]
     * @param width [Int]
     * @param height [Int]
     * @return [Int]
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, width: Int, height: Int): Int {
        var inSampleSize = 1

        options.run {
            if (outHeight > height || outWidth > width) {
                // These hold the full sizes, not halves, so the result is the first factor whose
                // sampled size fits; e.g. 4000 against 1000 gives 4.
                val halfHeight: Int = outHeight
                val halfWidth: Int = outWidth

                // Calculate the smallest inSampleSize value that is a power of 2 and makes the
                // sampled height and width no larger than the requested height and width.
                // 此处计算出的是真正的2的N次方的倍数
                while ((height != 0 && (halfHeight / inSampleSize) > height) ||
                    (width != 0 && (halfWidth / inSampleSize) > width)
                ) {
                    inSampleSize *= 2
                }
            }
        }
        return inSampleSize
    }

    /**
     * Decode Sample Bitmap
     * @param path                  file path
     * @param width                 requires width
     * @param height                requires height
     * @return Bitmap
     */
    fun decodeSampledBitmap(
        path: String?,
        width: Int,
        height: Int,
    ): Bitmap? {
        val decodeOptions: BitmapFactory.Options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(path, decodeOptions)

        // 计算inSampleSize
        val newWidth = if (width == 0 && height == 0) ScreenUtils.getScreenWidth() else width
        decodeOptions.inSampleSize = calculateInSampleSize(decodeOptions, newWidth, height)
        // 使用获取到的inSampleSize 再次解码后生成bitmap.
        decodeOptions.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, decodeOptions)
    }

    /**
     * Takes ownership of bitmap: it is recycled once a new bitmap is made, so callers must use the
     * returned one.
     */
    fun transformBitmap(bitmap: Bitmap, transformMatrix: Matrix): Bitmap {
        var rotatedBitmap = bitmap
        try {
            val rotateBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, transformMatrix, true)
            // createBitmap may return the same instance for an identity matrix; recycling it then
            // would ruin the result.
            if (rotateBm != bitmap) {
                bitmap.recycle()
            }
            rotatedBitmap = rotateBm
        } catch (outOfMemoryError: OutOfMemoryError) {
            BuglyHelper.reportException(outOfMemoryError)
            LogUtils.d(TAG, "transformBitmap: ", outOfMemoryError)
        }
        return rotatedBitmap
    }
}
