/*
 * Publishes an image file to the device media library and returns a Uri for it, or null on
 * failure. saveFile picks the path: when RuntimeContext.isAboveAndroid9() holds, it inserts a
 * MediaStore record and streams the source bytes into it; otherwise it copies the file to the
 * destination path and asks the media scanner to index it. Both paths catch exceptions, pass them
 * to logError and return null, so callers see only the null.
 */
package app.camera.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import app.loading2.FileSuffixUtils
import com.pririvia.camera.base.app.RuntimeContext
import com.pririvia.camera.base.util.Format
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream

object MediaSaver : Any() {
    /**
     * The display name falls back to the name of the file at srcPath; DATE_ADDED is in whole
     * seconds, so 5500 ms becomes 5 because integer division drops the rest.
     */
    private fun buildContentValues(srcPath: String, displayName: String? = null, mimeType: String = "image/jpeg"): ContentValues {
        val file = File(srcPath)

        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName ?: file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
            put(MediaStore.MediaColumns.SIZE, file.length())
        }

        return contentValues
    }

    /**
     * 使用MediaStore插入图像
     * 
     * 根据目标文件后缀推断图像类型，在external_primary存储卷中插入记录，
     * 然后把源文件的数据写入插入得到的Uri。
     * 
     * @param context Android上下文，用于访问内容解析器
     * @param file 源文件对象，包含要保存的图像数据
     * @param dstFile 目标文件对象，提供文件名和路径信息
     * @return 插入成功返回Uri，失败返回null
     */
    private fun insertImageViaMediaStore(context: Context, file: File, dstFile: File): Uri? {
        val imageType = FileSuffixUtils.getSuffixValue(dstFile.absolutePath)
        // The MIME type follows the destination suffix: image/png when the suffix value contains
        // Format.PNG.value, image/jpeg otherwise; only the destination's name and path feed the
        // record.
        val contentValues = buildContentValues(dstFile.absolutePath, dstFile.name, if (imageType.contains(Format.PNG.value)) "image/png" else "image/jpeg")
        val contentUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        val contentResolver = context.contentResolver
        return try {
            // A null Uri from insert is turned into an exception so the shared catch returns null
            // instead of a Uri with no data.
            val uri = contentResolver.insert(contentUri, contentValues)
                ?: throw RuntimeException("save photo fail, we get null uri after insert")

            // The source is copied in 4096-byte chunks; if openOutputStream yields null the copy
            // is skipped and the inserted Uri is still returned. Both streams close through use
            // even when copying throws.
            BufferedInputStream(FileInputStream(file)).use { inputStream ->
                contentResolver.openOutputStream(uri)?.use { out ->
                    inputStream.copyTo(out, 4096)
                    out.flush()
                }
            }
            uri
        } catch (e: Exception) {
            logError(e)
            null
        }
    }

    /**
     * 使用传统媒体扫描方式保存文件
     * 
     * 先将源文件复制到目标位置，然后使用MediaScannerConnection或ACTION_MEDIA_MOUNTED广播
     * 通知系统扫描新文件。
     * 
     * @param context Android上下文，用于发送广播
     * @param file 源文件对象
     * @param dstFile 目标文件对象
     * @return 成功返回目标文件Uri，失败返回null
     * 
     * 扫描方式：
     * - Android 4.4+: 使用MediaScannerConnection
     * - Android 4.4以下: 发送ACTION_MEDIA_MOUNTED广播
     */
    private fun scanFileLegacy(context: Context, file: File, dstFile: File): Uri? {
        return try {
            FileUtils.copyFile(file, dstFile)

            val path = dstFile.absolutePath
            // The result is a file Uri of the destination, returned as soon as scanning is
            // requested; the scan itself runs asynchronously and finishes later.
            val uri = Uri.fromFile(dstFile)

            // From KitKat on, the scanner is asked for the path and its completion callback then
            // broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the Uri the scanner reports; older
            // releases get an ACTION_MEDIA_MOUNTED broadcast carrying the file Uri instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 扫描完成后再用扫描得到的Uri发送扫描广播
                MediaScannerConnection.scanFile(context, arrayOf(path), null) {
                        scannedPath, scannedUri ->

                    sendScanBroadcast(context, scannedPath, scannedUri)
                }
            } else {
                val intent = Intent(Intent.ACTION_MEDIA_MOUNTED).apply {
                    data = uri
                }
                context.sendBroadcast(intent)
            }

            uri
        } catch (e: Exception) {
            logError(e)
            null
        }
    }

    /**
     * 发送媒体扫描广播
     * 
     * 发送ACTION_MEDIA_SCANNER_SCAN_FILE广播，通知系统扫描指定Uri。
     * 
     * @param context Android上下文，用于发送广播
     * @param path 扫描得到的文件路径（未使用）
     * @param uri 文件Uri，用于广播数据
     */
    private fun sendScanBroadcast(context: Context, path: String?, uri: Uri?) {
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = uri
        context.sendBroadcast(intent)
    }

    /**
     * 保存文件到媒体库
     * 
     * 源文件不存在时返回null；否则根据RuntimeContext.isAboveAndroid9()选择
     * insertImageViaMediaStore()或scanFileLegacy()，并使用应用上下文。
     * 
     * @param context Android上下文
     * @param file 源文件对象，包含要保存的图像数据
     * @param dstFile 目标文件对象，包含目标文件名和路径信息
     * @return 保存成功返回文件Uri，失败返回null
     */
    fun saveFile(context: Context, file: File, dstFile: File): Uri? {
        // A missing source returns null before any copy or insert happens.
        if (!file.exists()) return null

        // The application context is used so the resolver and the scanner callback, which outlives
        // this call, hold no Activity.
        val context = context.applicationContext
        return if (RuntimeContext.isAboveAndroid9()) {
            insertImageViaMediaStore(context, file, dstFile)
        } else {
            scanFileLegacy(context, file, dstFile)
        }
    }

    /**
     * 通过文件路径保存文件到媒体库
     * 
     * 将路径转换为File对象后调用saveFile()。
     * 
     * @param context Android上下文
     * @param srcPath 源文件路径
     * @param dstPath 目标文件路径
     * @return 保存成功返回文件Uri，失败返回null
     */
    fun saveFileByPath(context: Context, srcPath: String, dstPath: String): Uri? {
        // The paths are wrapped as File without checks; saveFile does the existence test.
        return saveFile(context.applicationContext, File(srcPath), File(dstPath))
    }
}
