/*
 * Glide bitmap transformation that rotates each bitmap by a fixed angle; the landscape and
 * portrait variants override its tag and transform. The disk cache key hashes both the tag and the
 * rotation's four float bytes. Instances that differ in either therefore get separate cached
 * results.
 */
package image.rotation

import android.graphics.Bitmap
import android.graphics.Matrix
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.nio.ByteBuffer
import java.security.MessageDigest

open class RotationTransformation @JvmOverloads constructor(val rotation: Float = 0f) : BitmapTransformation() {
    open val tag = RotationTransformation::class.java.name

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(tag.toByteArray(Key.CHARSET))
        // the rotation's own bytes, so that different rotations get different keys
        messageDigest.update(ByteBuffer.allocate(4).putFloat(rotation).array())
    }

    override fun transform(
        bitmapPool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ) : Bitmap? {

        var transformed = toTransform
        // A zero angle returns the input bitmap itself, with no new allocation.
        if (rotation != 0f) {
            val matrix = Matrix()
            matrix.postRotate(rotation)
            transformed = Bitmap.createBitmap(toTransform, 0, 0, toTransform.width, toTransform.height, matrix, true)
        }

        return transformed
    }

    override fun equals(other: Any?): Boolean {
        // Equality compares only the rotation angle.
        return other is RotationTransformation && other.rotation == rotation
    }

    override fun hashCode(): Int {
        return tag.hashCode()
    }
}
