/*
 * Rotates bitmaps by a fixed number of degrees as a Glide transformation. The disk cache key
 * combines the class name with the four bytes of the rotation float, so each angle gets its own
 * cache entry. equals compares the rotation, while hashCode uses only the class name, which stays
 * consistent because equal instances share that name.
 */
package app.device

import android.graphics.Bitmap
import android.graphics.Matrix
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest

class RotateTransformation(private val rotation: Float = 0f) : BitmapTransformation() {

    private val tag = RotateTransformation::class.java.name

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(tag.toByteArray(Key.CHARSET))
        messageDigest.update(ByteBuffer.allocate(4).putFloat(rotation).array())
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap? {
        var newBitmap: Bitmap = toTransform
        // At zero rotation the input bitmap is returned unchanged. Otherwise the new bitmap is
        // sized to the rotated bounds, for example 90° swaps width and height, and outWidth,
        // outHeight and the pool are not used.
        if (rotation != 0f) {
            val matrix = Matrix()
            matrix.postRotate(rotation)
            newBitmap = Bitmap.createBitmap(toTransform, 0, 0, toTransform.width, toTransform.height, matrix, true)
        }
        return newBitmap
    }

    override fun equals(other: Any?): Boolean {
        return when (other) {
            is RotateTransformation -> other.rotation == rotation
            else -> false
        }
    }

    override fun hashCode(): Int {
        return tag.hashCode()
    }
}
