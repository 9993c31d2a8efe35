/*
 * Decodes an image file at a power-of-two reduction and draws it centered on a shared square
 * canvas whose side is the decoded image's longer edge.
 */
package app.share.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.camera.util.ScreenUtils

object ThumbnailMaker {
    val canvasHolder = BitmapCanvas()  // 用来画缩略图的画布
    val thumbSize = ScreenUtils.dpToPx(80f)  // 缩略图大小，用于计算压缩比

    // 计算合适的压缩比
    private fun calculateSampleSize(filePath: String): Int {
        val option = BitmapFactory.Options()
        option.inJustDecodeBounds = false
        BitmapFactory.decodeFile(filePath, option)
        val width = option.outWidth
        val height = option.outHeight
        var bigSize = if (width > height) width else height
        var sample = 1
        // Halves the longer side until it fits thumbSize; with a thumbSize of 240, a 1000-pixel
        // side goes to 500, 250 and then 125, giving a sample of 8.
        while (bigSize > thumbSize) {
            bigSize /= 2
            sample *= 2
        }
        return sample
    }

    fun createThumbnail(context: Context, thumbPath: String): Bitmap {
        val sampleSize = calculateSampleSize(thumbPath)  // 算出合适的比例
        val option = BitmapFactory.Options()
        option.inSampleSize = sampleSize // 设置计算好的压缩比
        option.inJustDecodeBounds = false
        val partialBitmap = BitmapFactory.decodeFile(thumbPath, option)  // 解析文件得到缩小后的bitmap

        // Here outWidth and outHeight are the decoded, already reduced size, so a 125x75 result
        // gives a 125 canvas.
        val bigSize = if (option.outWidth > option.outHeight) option.outWidth else option.outHeight
        if (bigSize == canvasHolder.size && canvasHolder.bitmap != null) {  // 当图片尺寸未改变时，canvas会复用，只用清空内容即可
            canvasHolder.clearCanvas()
        } else { // 第一次使用或者图片尺寸已改变，canvas要重置
            canvasHolder.resize(bigSize)
        }
        canvasHolder.drawBitmapCentered(partialBitmap) // 把缩小后的bitmap画在canvas中央

        partialBitmap.recycle()
        // The returned bitmap belongs to canvasHolder, and the next call either clears it or
        // recycles and replaces it.
        return canvasHolder.bitmap!!
    }

}
