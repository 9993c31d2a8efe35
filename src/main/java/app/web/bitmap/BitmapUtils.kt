/*
 * Bitmap helpers that convert between Base64 text and bitmaps, load an image file downscaled to a
 * maximum side, and save a bitmap to the device gallery. Saving goes through a temp file in three
 * steps. Earlier temp files carrying TMP_PREFIX are removed from the cache's temp folder, the
 * bitmap is compressed into a new file, and PhotoSaver copies that file to the album. Each failure
 * is logged and reported as false. Encoding to Base64 uses JPEG at quality 100, while saving uses
 * the caller's format at quality 90.
 */
package app.web.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.Base64
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.app.RuntimeContext
import com.pririvia.camera.base.bean.SuffixFormatType
import com.pririvia.camera.base.util.AppCacheFileUtils
import com.pririvia.camera.common.util.exception.FimoResultType
import app.device.PhotoSaver
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtils {

    /**
     * Marks the temp files that saveToGallery writes. Any file in the temp folder with this prefix
     * is deleted when the next save starts.
     */
    const val TMP_PREFIX = "APP_BITMAP_TMP_"

    /**
     * Base64转图片
     */
    fun decodeBase64(base64: String): Bitmap? {
        // Expects a data-URI-style string, and only the text after the first "base64," marker is
        // decoded. Input without the marker makes bytes[1] throw IndexOutOfBoundsException.
        val bytes = base64.split("base64,")
        val bt = Base64.decode(bytes[1], Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bt, 0, bt.size)
    }

    /**
     * 图片转 base64
     */
    fun encodeBase64(bitmap: Bitmap): String {
        val outputStream = ByteArrayOutputStream()
        val byteArray: ByteArray
        var output: String? = null
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
            outputStream.flush()
            outputStream.close()
            byteArray = outputStream.toByteArray()
            output = Base64.encodeToString(byteArray, Base64.NO_WRAP)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                outputStream.flush()
                outputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // An IOException leaves output null, so a failed encoding comes back as an empty string,
        // not null.
        return output ?: ""
    }

    fun loadScaledBitmap(file: File, maxSize: Int): Bitmap? {
        if (!file.exists()) {
            return null
        }
        // decodeFile returns null for unreadable images, and then null is returned.
        val bitmap = BitmapFactory.decodeFile(file.absolutePath, null) ?: return null
        val max = Math.max(bitmap.width, bitmap.height)
        // scale shrinks the longer side down to maxSize. For example, a 4000x3000 image with
        // maxSize 1000 gets scale 4 and becomes 1000x750. Images already within maxSize keep scale
        // 1 and are copied at full size.
        val scale = if (max > maxSize) {
            max.toFloat() / maxSize
        } else {
            1f
        }

        val newBitmap = Bitmap.createBitmap((bitmap.width / scale).toInt(), (bitmap.height / scale).toInt(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        canvas.scale(1 / scale, 1 / scale)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        return newBitmap
    }

    fun saveToGallery(bitmap: Bitmap, compressFormat: Bitmap.CompressFormat): Boolean {
        val tempPath = AppCacheFileUtils.getCacheDir("temp")
        if (tempPath == null) {
            LogUtils.d("Save to gallery failure, because the temp folder is null.")
            return false
        }
        // The file suffix follows the compress format, and any other format falls back to the JPG
        // suffix.
        val suffixFormat = when (compressFormat) {
            Bitmap.CompressFormat.WEBP -> SuffixFormatType.WEBP.value
            Bitmap.CompressFormat.PNG -> SuffixFormatType.PNG.value
            Bitmap.CompressFormat.JPEG -> SuffixFormatType.JPG.value
            else -> SuffixFormatType.JPG.value
        }
        tempPath.listFiles()?.forEach {
            if (it.name.startsWith(TMP_PREFIX) && it.exists()) {
                it.delete()
            }
        }
        // The name uses a millisecond timestamp. Deleting any leftover file with the same name
        // first keeps createNewFile from returning false for it.
        val tempFile = File(tempPath, "$TMP_PREFIX${System.currentTimeMillis()}$suffixFormat")
        if (tempFile.exists()) {
            tempFile.delete()
        }
        if (!tempFile.createNewFile()) {
            LogUtils.d("File create failure.[${tempFile.absolutePath}]")
            return false
        }
        val ops: FileOutputStream
        try {
            ops = FileOutputStream(tempFile)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.d("Bitmap compress failure.")
            return false
        }
        // On an Exception the stream is closed and false is returned; any other Throwable closes
        // the stream and is rethrown. Together with the close below, this closes the stream on
        // every path.
        try {
            bitmap.compress(compressFormat, 90, ops)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.d("Bitmap compress failure.")
            ops.close()
            return false
        } catch (e: Throwable) {
            ops.close()
            throw e
        }
        ops.close()

        // 保存到相册
        val result = PhotoSaver.saveFileToAlbum(RuntimeContext.getContext(), tempFile)
        if (result.state != FimoResultType.Success) {
            LogUtils.d("Save to gallery failure. ${result.message}")
            return false
        }
        return true
    }
}
