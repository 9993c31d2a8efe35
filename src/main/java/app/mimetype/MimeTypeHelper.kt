/*
 * Looks up a file's MIME type from its path extension with MimeTypeMap, retries with the text
 * after the last dot when that lookup finds no extension, and returns application/octet-stream
 * whenever both attempts give null or an empty string.
 */
package app.mimetype

import android.text.TextUtils
import android.webkit.MimeTypeMap

import java.io.File

object MimeTypeHelper {
    const val TAG = "GcsFileUpload"

    @JvmStatic
    fun getMimeType(file: File): String? {
        return if (!TextUtils.isEmpty(MimeTypeMap.getFileExtensionFromUrl(file.absolutePath))) {
            MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.absolutePath))
        } else {
            // 如果MimeTypeMap获取不到,下面再通过文件名截取判断一次,虽然这种方法不太准确
            val filePath = file.absolutePath
            val dot = filePath.lastIndexOf('.')
            // When there is no dot, an empty string goes on to the let block, which swaps it for
            // the default type.
            if (dot >= 0) {
                MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(filePath.substring(dot + 1))
            } else {
                ""
            }
        }.let {
            // 仍获取不到时使用默认类型
            return if (TextUtils.isEmpty(it)) {
                "application/octet-stream"
            } else {
                it
            }
        }
    }
}
