/*
 * Glide transformation that turns portrait bitmaps into landscape ones. A bitmap taller than it is
 * wide is rotated by the angle (default -90 degrees) into a new bitmap; any other bitmap is
 * returned as is.
 */
package image.rotation

import android.graphics.Bitmap
import android.graphics.Matrix
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

class RotateToLandscape @JvmOverloads constructor(rotation: Float = -90f) :
    RotationTransformation(rotation) {
    override val tag: String = RotateToLandscape::class.java.name

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        var transformed = toTransform
        if (toTransform.height > toTransform.width) {
            val matrix = Matrix()
            matrix.postRotate(rotation)
            transformed = Bitmap.createBitmap(toTransform, 0, 0, toTransform.width, toTransform.height, matrix, true)
        }
        return transformed
    }
}
