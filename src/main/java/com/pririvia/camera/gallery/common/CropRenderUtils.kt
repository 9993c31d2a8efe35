/*
 * Crops picked photos to a film's aspect ratio into a temp cache folder and hands each cropped
 * file to a render service. For each Uri, render and renderToFile pick a file in the folder from
 * getTempDir and call cropUriToFile. That method decodes with a power-of-two sample size, applies
 * the EXIF rotation, scales down to a maximum size and cuts a centered rectangle, then either
 * encodes a new file with EXIF or copies the source bytes unchanged. Each render is awaited before
 * the next photo starts, so photos run one after another in a single coroutine, and clearCacheFile
 * empties the same folder.
 */
package com.pririvia.camera.gallery.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.RectF
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.app.RuntimeContext
import com.pririvia.camera.base.util.AppCacheFileUtils
import com.pririvia.camera.common.api.bean.ErrorType
import com.pririvia.camera.common.util.exception.FimoException
import com.pririvia.camera.data.api.bean.CropRatio
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.error.api.ErrorService
import com.pririvia.camera.renderpicture.api.RenderPictureService
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import app.camera.util.AnalyticsUtils
import app.camera.util.BitmapFileWriter
import app.camera.util.FileUtils
import app.device.AppPreferences
import app.device.FileCopyHelper
import crop.launch.CropHelper
import crop.launch.ExifUtils
import app.camera.core.gallery.crop.launch.ExifWriter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Holds no state besides the folder name; each public call makes its own CoroutineScope on
 * Dispatchers.Default, so the returned Deferred is the only outside handle for waiting on or
 * cancelling the work.
 */
object CropRenderUtils {

    //裁剪文件夹，保存在temp下
    private val CROP_DIR_NAME = "multi-crop"

    /**
     * Returns the exception instead of throwing it so the caller decides when to throw; null means
     * the bitmap can be drawn from.
     */
    private fun validateBitmap(viewBitmap: Bitmap?): Exception? {
        return when {
            viewBitmap == null -> NullPointerException("ViewBitmap is null")

            viewBitmap.isRecycled -> RuntimeException("ViewBitmap is recycled")
            else -> null
        }
    }

    /**
     * @param fileUri 原图 uri 链接
     * @param path 目标文件路径
     *
     * 按给定路径，将传入 Uri 指向的图片文件拷贝保存到相应目录
     */
    private fun copyUriToFile(context: Context, fileUri: Uri, path: String) {
        // The destination stream is opened before the null check, so the target file exists even
        // when the Uri yields no stream; finally closes whichever streams were opened.
        var outputStream: FileOutputStream? = null
        var inputStream: InputStream? = null
        try {
            inputStream = context.contentResolver.openInputStream(fileUri)
            outputStream = FileOutputStream(File(path))
            if (inputStream == null) {
                throw NullPointerException("InputStream for given input Uri is null")
            }

            val buffer = ByteArray(1024)
            var bytesRead = 0
            // read returns -1 at end of stream, which ends the loop; data moves in 1 KB chunks.
            while (inputStream.read(buffer).also { bytesRead = it } > 0) {
                outputStream.write(buffer, 0, bytesRead)
            }
        } catch (e: Exception) {
            // Copy failures are logged and rethrown, so the caller never treats a partial copy
            // as a complete one.
            LogUtils.d("CropRenderUtils", "copy file fail", e)
            throw e
        } finally {
            ExifUtils.closeQuietly(outputStream)
            ExifUtils.closeQuietly(inputStream)
        }
    }

    /**
     * 从 srcUri 读取出 Bitmap，选出最佳输出尺寸，裁剪后输出到指定路径，同时传递 Exif 信息
     * @param context 上下文
     * @param srcUri 原图 uri 链接
     * @param dstPath 目标文件路径
     * @param cropRatio 裁剪比例
     *
     */
    private fun cropUriToFile(
        context: Context,
        srcUri: Uri,
        dstPath: String,
        cropRatio: CropRatio,
        maxSize: Float = 0f,
        compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
        quality: Int = 90,
    ): Boolean {
        val cropRect: RectF = RectF()
        val originRect: RectF = RectF()
        // The orientation is used twice: to rotate the decoded pixels and later to decide whether
        // a plain byte copy is enough.
        val originExif = ExifUtils.getExifOrientation(context, srcUri)
        val degrees = ExifUtils.getRotationDegrees(originExif)
        //get origin image size
        val options = BitmapFactory.Options().apply {
            // A bounds-only decode fills outWidth and outHeight without allocating pixels; the
            // call runs on the options object inside apply.
            inJustDecodeBounds = true // 解析图片大小即可
            BitmapFileWriter.decodeUriWithOptions(context, srcUri, this)
        }
        //calculate inSampleSize according to target size
        var sampleSize = 1
        // Both sides must still exceed 5000 to halve again: 12000x9000 stops at 2 (6000x4500),
        // while 12000x4000 stays at 1.
        while (options.outWidth / sampleSize > 5000 && options.outHeight / sampleSize > 5000) {
            sampleSize *= 2
        }
        options.inSampleSize = sampleSize
        options.inJustDecodeBounds = false // 解析最终结果
        var originBitmap: Bitmap? = BitmapFileWriter.decodeUriWithOptions(context, srcUri, options)

        validateBitmap(originBitmap)?.let {
            throw it
        }
        if (originBitmap == null) {
        }

        //bitmap need rotated
        if (degrees != 0) {
            val matrix = Matrix().apply {
                postRotate(degrees.toFloat())
            }
            // Rotation comes before any size math, so the width and height below are in display
            // orientation.
            originBitmap = ExifUtils.rotateBitmap(originBitmap!!, matrix)
        }
        val bitmapWidth = originBitmap?.width?.toFloat() ?: 0f
        val bitmapHeight = originBitmap?.height?.toFloat() ?: 0f
        originRect.set(0f, 0f, bitmapWidth, bitmapHeight)

        //检查宽高，超过 maxSize 时等比缩小
        if (maxSize > 0f && maxSize is Float && maxSize > 0) {
            val curWidth = originBitmap!!.width.toFloat()
            val curHeight = originBitmap!!.height.toFloat()
            if (curWidth > maxSize || curHeight > maxSize) {
                var scale = 1F
                // Example: maxSize 2000 on 4000x3000 gives scale min(0.5, 0.667) = 0.5 and
                // 2000x1500. createScaledBitmap may hand back the same instance, hence the
                // identity check before recycling.
                scale = min(maxSize / curWidth, maxSize / curHeight)

                val newWidth = (originBitmap!!.width * scale).roundToInt()
                val newHeight = (originBitmap!!.height * scale).roundToInt()
                val result = Bitmap.createScaledBitmap(originBitmap!!, newWidth, newHeight, false)
                //回收内存
                if (originBitmap != result) {
                    originBitmap!!.recycle()
                }
                originBitmap = result

            }
        }

        //crop center {aspectRatio} from origin image
        originRect.set(0f, 0f, originBitmap!!.width.toFloat(), originBitmap!!.height.toFloat())
        // Until the cropRect.set call, right and bottom hold the crop width and height rather than
        // edges. Landscape 3000x2000 with value 0.5: cropHeight 1500 fits, so width 3000, height
        // 1500, top 250. A square image takes the else branch.
        var left = 0f
        val top: Float
        val right: Float
        val bottom: Float
        if (originRect.width() > originRect.height()) {
            val cropHeight = originRect.width() * cropRatio.value
            if (originRect.height() - cropHeight > 0) {
                right = originRect.width()
                bottom = cropHeight
                top = (originRect.height() - cropHeight) / 2f
            } else {
                bottom = originRect.height()
                right = originRect.height() / cropRatio.value
                left = (originRect.width() - right) / 2f
                top = 0f
            }
        } else {
            // Portrait 2000x3000 with value 0.5: cropWidth 1500 fits, so left 250, width 1500,
            // height 3000. Otherwise the full width is kept, the height becomes width / value and
            // top centers it.
            val cropWidth = cropRatio.value * originRect.height()
            if (originRect.width() - cropWidth > 0) {
                left = (originRect.width() - cropWidth) / 2f
                right = cropWidth
                bottom = originRect.height()
                top = 0f
            } else {
                bottom = originRect.width() / cropRatio.value
                top = (originRect.height() - bottom) / 2f
                right = originRect.width()
            }
        }

        // Turns width and height into edges; the portrait example becomes (250, 0, 1750, 3000).
        cropRect.set(left, top, right + left, bottom + top)
        // originRect always starts at 0, so these offsets equal the crop's left and top.
        var sx = cropRect.left - originRect.left
        var sy = cropRect.top - originRect.top
        var outputBitmap: Bitmap?
        val isCropChangeRect = isRectChanged(cropRect, originRect)


        LogUtils.i("裁剪图片结果对比： origin width:${originBitmap?.width},origin height:${originBitmap?.height}" +",cropRect: ${cropRect}, imageRect: ${originRect}")
        if (isCropChangeRect) {
            LogUtils.i("与原图不符，需要调整大小")
            // Create the cropped bitmap
            outputBitmap = Bitmap.createBitmap(
                originBitmap!!,
                sx.toInt(),
                sy.toInt(),
                cropRect.width().toInt(),
                cropRect.height().toInt()
            )
            LogUtils.i("重新调整后，裁剪图片结果输出大小为 width:${outputBitmap.width} height:${outputBitmap.height}" )
            // Write bitmap out
            saveBitmap(context, outputBitmap!!, dstPath, compressFormat, quality)
            // Write final EXIF info
            copyExifData(context, cropRect, srcUri, dstPath, compressFormat)
            return true
        } else {
            if (degrees != 0) {
                LogUtils.i("与原图方向不符，需要调整方向")
                // The rotated pixels are written out; the EXIF written afterwards carries the crop
                // size.
                saveBitmap(context, originBitmap!!, dstPath, compressFormat, quality)
                // Write final EXIF info
                copyExifData(context, cropRect, srcUri, dstPath, compressFormat)
                return true
            } else {
                LogUtils.i("与原图相符，可直接复制使用")
                copyUriToFile(context, srcUri, dstPath)
                return false
            }
        }
    }

    private fun copyExifData(
        context: Context,
        cropRect: RectF,
        srcFile: Uri,
        dstFilePath: String,
        compressFormat: Bitmap.CompressFormat,
    ) {
        // PNG output gets no EXIF at all.
        if (compressFormat == Bitmap.CompressFormat.JPEG) {
            val canGetExif = AppPreferences.instance.isCanGetPhotoExif
            val exifSource = when {
                // When RuntimeContext.isAboveAndroid9() holds and the preference disallows reading photo EXIF,
                // no source metadata is passed on; only the crop size is written.
                RuntimeContext.isAboveAndroid9() && !canGetExif -> null
                else -> FileCopyHelper.openExif(context, srcFile)
            }

            // exifSource may be null; the size written is the crop rectangle truncated to ints.
            ExifWriter.writeCropInfo(exifSource,  cropRect.width().toInt(), cropRect.height().toInt(), dstFilePath)
        }
    }

    private fun saveBitmap(
        context: Context,
        bitmap: Bitmap,
        outputFilePath: String,
        compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
        quality: Int = 90,
    ) {
        var outputStream: OutputStream? = null
        try {
            // The bitmap is recycled only after compress returns; if compress throws, the
            // exception propagates and the bitmap is left unrecycled.
            outputStream = context.contentResolver.openOutputStream(Uri.fromFile(File(outputFilePath)))
            bitmap.compress(compressFormat, quality, outputStream)
            bitmap.recycle()
        } finally {
            ExifUtils.closeQuietly(outputStream)
        }
    }


    private fun isRectChanged(cropRect: RectF, imageRect: RectF): Boolean {
        LogUtils.i("cropRect:${cropRect}, imageRect:${imageRect}")
        // Exact float comparison: any nonzero difference on any edge counts as a change.
        return abs(cropRect.left - imageRect.left) > 0
                || abs(cropRect.top - imageRect.top) > 0
                || abs(cropRect.bottom - imageRect.bottom) > 0
                || abs(cropRect.right - imageRect.right) > 0

    }

    /**
     * Returns at once while deletion runs in the background; failures are only printed.
     */
    fun clearCacheFile() {
        val scope = CoroutineScope(Dispatchers.Default)
        scope.launch {
            try {
                val tmpDir = AppCacheFileUtils.getCacheDir("temp")
                val cropDir = File(tmpDir, CROP_DIR_NAME)
                if (cropDir.exists()) {
                    FileUtils.deleteRecursive(cropDir, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns the folder whether or not mkdirs succeeded.
     */
    fun getTempDir(): File {
        val tmpDir = AppCacheFileUtils.getCacheDir("temp")
        val cropDir = File(tmpDir, CROP_DIR_NAME)
        if (!cropDir.exists()) {
            cropDir.mkdirs()
        }
        return cropDir
    }

    /**
     * Completes with true after the loop. A caught render error cancels the scope, and a cancelled
     * async completes as cancelled even though the body returns, so the caller's await throws
     * CancellationException.
     */
    fun render(
        context: FragmentActivity,
        filmPhotoBean: MutableLiveData<FilmPhotoBean>,
        photoPaths: List<Uri>,
        compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
        quality: Int = 90,
        scenario: Map<String, String>? = null,
    ): Deferred<Boolean> {
        val scope = CoroutineScope(Dispatchers.Default)
        return scope.async{
            AnalyticsUtils.startRecord("multi-render")
            // The film is read from the LiveData's current value; a null film gives RATIO_2_3, and
            // the crop size becomes maxSize for cropUriToFile.
            val film = filmPhotoBean.value?.film
            val cropSize = CropHelper.getCropSize(film)
            val cropRatio = film?.cropRatio ?: CropRatio.RATIO_2_3
            val dstDir = getTempDir()
            photoPaths.forEach {
                // return@forEach only skips this element, so after cancellation the loop passes
                // over the remaining Uris without doing work.
                if (!isActive) {
                    return@forEach
                }
                // Names come from the current milliseconds; a leftover file with the same name is
                // deleted before reuse.
                val name = "${System.currentTimeMillis()}.${if (compressFormat == Bitmap.CompressFormat.PNG) ".png" else ".jpg" }"
                val dstFile = File(dstDir, name)
                if (dstFile.exists()) {
                    dstFile.delete()
                }
                val dstFilePpath = dstFile.absolutePath
                // Cropping errors sit outside the try, so they fail the returned Deferred directly
                // and show no error dialog.
                cropUriToFile(context, it, dstFilePpath,  cropRatio, cropSize, compressFormat, quality)
                try {
                    val deferred = Axis.getService(RenderPictureService::class.java)
                        ?.render(context, filmPhotoBean, listOf(RenderOrgPhoto(dstFile.absolutePath, 0)), false, 2, scenario?.toMutableMap())
                    deferred?.await()
                } catch (e: Exception) {
                    this.cancel()
                    LogUtils.d("导入页弹出错误弹窗")
                    // The dialog appears only for a FimoException whose errorType is not NOTHING;
                    // other failures just cancel.
                    if (e is FimoException && e.errorType != ErrorType.NOTHING) {
                        Axis.getService(ErrorService::class.java)?.showError(context)
                    }
                }
            }
            AnalyticsUtils.endRecord("multi-render")
            true
        }
    }

    /**
     * Same pipeline as render, but with a given Film and a render service that yields a path.
     */
    fun renderToFile(
        context: FragmentActivity,
        film: Film,
        photoPaths: List<Uri>,
        compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
        quality: Int = 90,
        scenario: Map<String, String>? = null,
    ): Deferred<String?> {
        val scope = CoroutineScope(Dispatchers.Default)
        return scope.async{
            AnalyticsUtils.startRecord("multi-render")
            var renderPath: String? = null
            val cropSize = CropHelper.getCropSize(film)
            val cropRatio = film.cropRatio ?: CropRatio.RATIO_2_3
            val dstDir = getTempDir()
            photoPaths.forEach {
                if (!isActive) {
                    return@forEach
                }
                val name = "${System.currentTimeMillis()}.${if (compressFormat == Bitmap.CompressFormat.PNG) ".png" else ".jpg" }"
                val dstFile = File(dstDir, name)
                if (dstFile.exists()) {
                    dstFile.delete()
                }
                val dstFilePpath = dstFile.absolutePath
                cropUriToFile(context, it, dstFilePpath,  cropRatio, cropSize, compressFormat, quality)
                try {
                    val deferred = Axis.getService(RenderPictureService::class.java)
                        ?.renderToFile(context, film, listOf(RenderOrgPhoto(dstFile.absolutePath, 0)), 2, scenario?.toMutableMap(), false)
                    // Overwritten on every photo, so the result is the last rendered path, or null
                    // if the service is absent or nothing rendered.
                    renderPath = deferred?.await()
                } catch (e: Exception) {
                    this.cancel()
                    LogUtils.d("导入页弹出错误弹窗")
                    if (e is FimoException && e.errorType != ErrorType.NOTHING) {
                        Axis.getService(ErrorService::class.java)?.showError(context)
                    }
                }
            }
            AnalyticsUtils.endRecord("multi-render")
            renderPath
        }
    }
}
