/*
 * Keeps one square ARGB_4444 bitmap with a canvas bound to it; resize replaces the bitmap, and
 * clearCanvas wipes it so it can be reused.
 */
package app.share.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff

class BitmapCanvas {
    var bitmap: Bitmap? = null
    var canvas: Canvas = Canvas()
    var size = -1000

    fun clearCanvas() {
        canvas.drawColor(0, PorterDuff.Mode.CLEAR)
    }

    fun resize(newSize: Int) {
        size = newSize
        bitmap?.recycle()
        bitmap = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_4444)
        canvas.setBitmap(bitmap)
    }

    fun drawBitmapCentered(image: Bitmap?) {
        if (image == null) return
        // Offsets by half the size difference, so a 60x40 image on a 100 canvas is drawn at (20,
        // 30).
        canvas.drawBitmap(image, (size - image.width) / 2f, (size - image.height) / 2f, null)
    }
}
