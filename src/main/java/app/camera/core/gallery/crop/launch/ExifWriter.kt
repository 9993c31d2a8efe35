/*
 * Runs after a cropped JPEG has been written to path. An Exception in either the restore or the
 * size step is only logged, so a caller never receives one from here.
 */
package app.camera.core.gallery.crop.launch

import androidx.exifinterface.media.ExifInterface
import app.device.FileCopyHelper
import com.blankj.utilcode.util.LogUtils

/**
 * Writes the EXIF of a cropped JPEG: the source photo's tags when there are any, then the crop size.
 */
object ExifWriter {

    fun writeCropInfo(source: ExifInterface?, width: Int, height: Int, path: String) {
        try {
            source?.let { FileCopyHelper.restoreExif(path, it) }
            // Opened after the restore so that the size tags below are written last and replace
            // any dimension values the copied source tags carried.
            val exif = ExifInterface(path)
            exif.setAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION, width.toString())
            exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, width.toString())
            exif.setAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION, height.toString())
            exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, height.toString())
            exif.saveAttributes()
        } catch (e: Exception) {
            LogUtils.e("writeCropInfo fail", e)
        }
    }
}
