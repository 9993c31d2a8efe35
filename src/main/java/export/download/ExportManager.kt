/*
 * Starts an Excel export from the server into a cache subdirectory. It makes sure the directory
 * exists, names the file after the current time in milliseconds, and hands the request to
 * HttpDownloader. ExportCallbackAdapter turns the downloader's callbacks into ExportListener
 * calls. Exceptions become strings, and the success path is built from the export directory and
 * the chosen name.
 */
package export.download

import app.net.api.getExcelUrl
import com.pririvia.camera.base.util.AppCacheFileUtils
import java.io.File

object ExportManager {
    private const val TAG = "ExportManager"

    val EXPORT_DIR: File = AppCacheFileUtils.getCacheDir("export")

    val exportDir: File
        get() = EXPORT_DIR

    fun exportExcel(token: String, listener: ExportListener?) {

        // If the directory cannot be created, the listener gets the failure and no request is
        // sent.
        if (!EXPORT_DIR.exists()) {
            val isCreate: Boolean = EXPORT_DIR.mkdirs()
            if (!isCreate) {
                listener?.onFailure("dir:AppCacheConstants.EXPORT make failed!")

                return
            }
        }

        // The name comes from a millisecond timestamp, so two exports share a name only if they
        // start in the same millisecond.
        val fileName = System.currentTimeMillis().toString() + ".xlsx"

        HttpDownloader.download(token, getExcelUrl(), EXPORT_DIR.absolutePath, fileName, ExportCallbackAdapter(listener, fileName))
    }

    private class ExportCallbackAdapter(private val listener: ExportListener?, private val fileName: String) : HttpDownloader.DownloadListener2 {
        override fun onProgress(progress: Int) {
            listener?.onProgress(progress)

        }

        override fun onFailure(e: Exception?) {
            listener?.onFailure(e?.toString())
        }

        override fun onSuccess(file: File?) {

            // Progress is forced to 100 before success, because the per-chunk percentages are
            // truncated and may never reach it.
            listener?.onProgress(100)

            // The path is built from the directory and name, not from the File passed in, which is
            // declared nullable.
            listener?.onSuccess(exportDir.absolutePath + "/" + fileName)
        }

    }
}
