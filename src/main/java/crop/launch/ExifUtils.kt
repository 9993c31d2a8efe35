/*
 * Reads a picture's EXIF orientation from a file path or content URI, turns it into clockwise
 * degrees, and decodes files down-sampled and upright. decodeBitmap ties the parts together: it
 * sizes the sample from the bounds, decodes, reads the tag, maps it with getRotationDegrees and
 * rotates with rotateBitmap.
 */
package crop.launch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.Closeable
import java.io.File

/**
 * EXIF orientation of the pictures that the crop screens import, and the bitmaps they decode.
 */
object ExifUtils {

    /**
     * Any exception from close is swallowed, so this can run in cleanup paths without hiding an
     * earlier error.
     */
    fun closeQuietly(c: Closeable?) {
        try {
            c?.close()
        } catch (ignored: Exception) {
        }
    }

    /** The EXIF orientation tag of the picture at [uri], or ORIENTATION_UNDEFINED when unreadable. */
    fun getExifOrientation(context: Context, uri: Uri): Int {
        return try {
            // A URI without a scheme is read as a plain file path, the same as a file URI; any
            // other scheme goes through the content resolver.
            val stream = if (uri.scheme == null || uri.scheme == "file") {
                File(uri.path ?: return ExifInterface.ORIENTATION_UNDEFINED).inputStream()
            } else {
                context.contentResolver.openInputStream(uri) ?: return ExifInterface.ORIENTATION_UNDEFINED
            }
            stream.use {
                // A readable picture without the tag counts as ORIENTATION_NORMAL; only a failure
                // to open or parse gives ORIENTATION_UNDEFINED.
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            }
        } catch (e: Exception) {
            ExifInterface.ORIENTATION_UNDEFINED
        }
    }

    /** Degrees to rotate a picture with the given EXIF orientation clockwise: 0, 90, 180 or 270. */
    fun getRotationDegrees(exifOrientation: Int): Int = when (exifOrientation) {
        // Each mirrored orientation maps to the rotation it contains; no flip is applied anywhere
        // in this object.
        ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE -> 90
        ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
        ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE -> 270
        else -> 0
    }

    /** A new bitmap drawn through [matrix]; the source is recycled when a new one was made. */
    fun rotateBitmap(bitmap: Bitmap, matrix: Matrix): Bitmap {
        val result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        // createBitmap can hand back the source itself when nothing changes, so the source is
        // recycled only when a distinct bitmap came back.
        if (result != bitmap) bitmap.recycle()
        return result
    }

    /**
     * Decodes the file at [path] upright (EXIF rotation applied), sampled down so that it is not
     * much larger than [reqWidth] x [reqHeight]; 0 leaves that side unlimited.
     */
    fun decodeBitmap(path: String, reqWidth: Int, reqHeight: Int): Bitmap {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, options)
        var sample = 1
        // The sample doubles while the halved size still reaches the request: a 4000-wide file
        // with reqWidth 1000 goes from 1 to 2 to 4 and stops there, so it decodes 1000 wide.
        while ((reqWidth > 0 && options.outWidth / (sample * 2) >= reqWidth) ||
            (reqHeight > 0 && options.outHeight / (sample * 2) >= reqHeight)) {
            sample *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        val bitmap = BitmapFactory.decodeFile(path, options)
            ?: throw IllegalArgumentException("can not decode $path")
        val orientation = try {
            ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        } catch (e: Exception) {
            ExifInterface.ORIENTATION_NORMAL
        }
        val degrees = getRotationDegrees(orientation)
        if (degrees == 0) return bitmap
        return rotateBitmap(bitmap, Matrix().apply { postRotate(degrees.toFloat()) })
    }
}
