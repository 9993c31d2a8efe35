package app.result

import android.graphics.Bitmap
import androidx.exifinterface.media.ExifInterface

/**
 * This class represents the output of a picture capture process.
 */
data class OFPictureResult(
    var bitmap: Bitmap,

    /**
     * The [ExifInterface] instance associated with the picture.
     *
     * @return exif Exif object
     */
    var exif: ExifInterface? = null,

    /**
     * The width of the picture.
     * @return width
     */
    var width: Int = 0,

    /**
     * The height of the picture.
     * @return height
     */
    var height: Int = 0,

    /**
     * The rotation angle of the picture.
     * @return rotation
     */
    var rotation: Float = 0F
)
