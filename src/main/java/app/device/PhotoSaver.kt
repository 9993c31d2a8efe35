/*
 * Saves bitmaps and image files to the device photo album and builds timestamped destination files
 * in app-managed directories. saveBitmap writes a bitmap straight to the album, using MediaStore
 * when the runtime check passes and a plain external directory otherwise, and reports the outcome
 * only by toast. saveBitmapToAlbum encodes the bitmap as a JPEG temp file and passes it to
 * saveFileToAlbum. saveFileToAlbum, also reached through savePathToAlbum, picks a destination with
 * getSaveFile, copies through MediaSaver, then copies EXIF tags. These album entry points catch
 * exceptions and return them as an exception-typed result instead of throwing.
 */
package app.device

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import app.camera.util.BitmapFileWriter
import app.camera.util.MediaSaver
import app.loading2.FileSuffixUtils
import com.pririvia.camera.base.app.RuntimeContext
import com.pririvia.camera.base.bean.SuffixFormatType
import com.pririvia.camera.base.util.AppCacheFileUtils
import com.pririvia.camera.common.R
import com.pririvia.camera.common.util.FimoSavePhotoType
import com.pririvia.camera.common.util.exception.FimoResultType
import common.result.FimoResult
import ui.toast.FimoToast
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object PhotoSaver {

    /**
     * Inserts a MediaStore row under DCIM/Camera first and only writes pixels if the insert
     * returns a Uri; a null Uri ends the method with no toast.
     */
    private fun saveToGallery(context: Context, bitmap: Bitmap) {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DESCRIPTION, "This is an image")
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "Image.png")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        values.put(MediaStore.Images.Media.TITLE, System.currentTimeMillis().toString() + ".png")
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera")
        val external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val resolver = context.contentResolver
        val insertUri = resolver.insert(external, values)
        var os: OutputStream? = null
        if (null != insertUri) {
            try {
                os = resolver.openOutputStream(insertUri)
                // PNG is lossless, so Bitmap.compress ignores the quality value of 90.
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, os)) {
                    FimoToast.showShortMessage(context.resources.getString(R.string.common_pic_save_success))
                } else {
                    FimoToast.showShortMessage(context.resources.getString(R.string.common_pic_save_faled))
                }
            } catch (e: IOException) {
                e.printStackTrace()
                FimoToast.showShortMessage(context.resources.getString(R.string.common_pic_save_faled))
            } finally {
                try {
                    // Closing in finally releases the MediaStore stream whether compression
                    // succeeded, failed or threw.
                    os?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * mkdir creates only the last directory level, so this works only when the external storage
     * root already exists.
     */
    private fun saveToExternalDir(context: Context, bitmap: Bitmap) {
        val saveDir =
            Environment.getExternalStorageDirectory().absolutePath + File.separator + "sampleuser"
        val dir = File(saveDir)
        if (!dir.exists()) {
            dir.mkdir()
        }
        val fileName = "${System.currentTimeMillis()}.jpg"
        val file = File(dir, fileName)
        try {
            val fos = FileOutputStream(file)
            val isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos)
            fos.flush()
            fos.close()
            val uri = Uri.fromFile(file)
            // The scan broadcast lets the gallery index the new file, and it is sent even when
            // compress returned false.
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
            if (isSuccess) {
                FimoToast.showShortMessage(context.resources.getString(R.string.common_pic_save_success))
            } else {
                FimoToast.showShortMessage(context.resources.getString(R.string.common_pic_save_faled))
            }
        } catch (e: IOException) {
            e.printStackTrace()
            FimoToast.showShortMessage(context.resources.getString(R.string.common_pic_save_faled))
        }
    }

    @Throws(Throwable::class)
    fun getSaveFile(
        formatType: SuffixFormatType,
        photoType: FimoSavePhotoType
    ): File {
        var photoFileDir =
            if (photoType == FimoSavePhotoType.FIMO) AppCacheFileUtils.j("FIMO") else AppCacheFileUtils.j(
                "Camera"
            )
        // Fall back to the FIMO_PHOTO directory when the preferred one is unavailable
        if (photoFileDir?.exists() != true && photoFileDir?.mkdirs() != true) {
            photoFileDir = AppCacheFileUtils.j("FIMO_PHOTO")
        }
        photoFileDir?.let {
            return buildPhotoFile(it, formatType, photoType)
        }
        // This is reached only when even the fallback directory lookup returned null.
        throw Throwable("无法获取到外部存储路径，保存失败")
    }

    @Throws(Exception::class)
    fun buildPhotoFile(
        dir: File,
        formatType: SuffixFormatType,
        photoType: FimoSavePhotoType
    ): File {
        if (!dir.exists()) {
            val rst = dir.mkdirs()
            if (!rst) {
                // The message records whether the directory exists after mkdirs failed, so a
                // directory created concurrently can be told apart from one that cannot be
                // created.
                throw Exception("getFimoFile 方法 ----> 文件夹 $dir 是否存在 ${dir.exists()}")
            }
        }
        // The name is the type prefix, then the current millis, then the suffix; prefix P, time T
        // and suffix S give dir/PTS, so two calls in the same millisecond with equal arguments
        // produce the same path.
        return File(dir.absolutePath + File.separator + photoType.value + System.currentTimeMillis() + formatType.value)
    }

    fun saveBitmap(
        context: Context,
        bitmap: Bitmap
    ) {
        if (RuntimeContext.isAboveAndroid9()) {
            PhotoSaver.saveToGallery(context, bitmap)
        } else {
            PhotoSaver.saveToExternalDir(context, bitmap)
        }
    }

    fun saveBitmapToAlbum(
        context: Context,
        originFile: File,
        bitmap: Bitmap,
        photoType: FimoSavePhotoType
    ): FimoResult {
        try {
            val appContext = context.applicationContext
            // The temp file lives in the app cache, so it needs no storage permission and
            // buildPhotoFile creates the folder on first use.
            val tempDir = File(appContext.cacheDir, "temp")

            val formatType = FileSuffixUtils.getSuffixFormat(originFile.absolutePath)
            val destinationFile = buildPhotoFile(tempDir, formatType, photoType)

            // The bitmap is always encoded as JPEG, while the file suffix comes from the original
            // file's path.
            BitmapFileWriter.saveJpeg(bitmap, destinationFile.absolutePath)

            val result = saveFileToAlbum(appContext, destinationFile, photoType)
            // saveFileToAlbum catches everything itself, so the temp file is deleted after every
            // copy attempt; an exception from the JPEG write skips this line.
            destinationFile.delete()
            return result

        } catch (e: Exception) {
            return FimoResult(FimoResultType.Exception, message = e.message, exception = e)
        }
    }

    fun saveFileToAlbum(context: Context, originFile: File, photoType: FimoSavePhotoType = FimoSavePhotoType.FIMO): FimoResult {
        try {
            // Throwing here routes a missing source through the same catch as every other failure.
            if (!originFile.exists()) throw Exception("源文件不存在")

            val format = FileSuffixUtils.getSuffixFormat(originFile.absolutePath)

            val destinationFile = getSaveFile(format, photoType)

            val appContext = context.applicationContext
            val destinationUri = MediaSaver.saveFile(
                context = appContext,
                file = originFile,
                dstFile = destinationFile
            ) ?: return FimoResult(FimoResultType.Exception)

            val sourceUri = Uri.fromFile(originFile)
            // EXIF tags are copied after the entry is created, so the album entry refers to
            // destinationUri, not the temp source.
            FileCopyHelper.copyExif(context.applicationContext, destinationUri, sourceUri)
            return FimoResult()
        } catch (e: Throwable) {
            return FimoResult(FimoResultType.Exception, message = e.message, exception = e)
        }
    }

    fun savePathToAlbum(context: Context, path: String?, photoType: FimoSavePhotoType = FimoSavePhotoType.FIMO): FimoResult {
        // Both null and empty paths are rejected before any File is built.
        if (path.isNullOrEmpty()) return FimoResult(FimoResultType.Exception, message = "源文件路径为空", exception = Exception("源文件不存在"))
        return saveFileToAlbum(context.applicationContext, File(path), photoType)
    }

}
