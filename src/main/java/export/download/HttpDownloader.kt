/*
 * Downloads a URL to a file with OkHttp, sending the token as a request header. download only
 * enqueues the call. DownloadCallback later runs on an OkHttp background thread, so every
 * DownloadListener2 method is called there. While the body streams to disk it reports progress,
 * then success with the written file, or failure with the exception.
 */
package export.download

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object HttpDownloader {
    /**
     * A single client is shared by every download, so all calls use one connection pool.
     */
    private val client: OkHttpClient = OkHttpClient()

    fun download(token: String, url: String, dir: String?, fileName: String?, listener: DownloadListener2) {
        val request = Request.Builder().addHeader("token", token).url(url).build()

        val call = client.newCall(request)

        val downloadCb = DownloadCallback(listener, dir, fileName)

        // The call is asynchronous, so this returns before any listener method runs.
        call.enqueue(downloadCb)

    }

    interface DownloadListener2 {
        fun onProgress(progress: Int)

        fun onFailure(e: Exception?)

        fun onSuccess(file: File?)
    }

    /**
     * On a transport error only onFailure is called. On a response, the body is written to
     * dir/fileName.
     */
    private class DownloadCallback(private val listener: DownloadListener2, private val dir: String?, private val fileName: String?) : Callback {
        override fun onFailure(call: Call, e: IOException) {
            listener.onFailure(e)
        }

        override fun onResponse(call: Call, response: Response) {
            val buf = ByteArray(2048)
            val dirFile = File(dir)
            dirFile.delete()

            if (!dirFile.exists()) {
                dirFile.mkdirs()
            }

            val file = File(dirFile, fileName)
            var `is`: InputStream? = null
            var fos: FileOutputStream? = null

            try {
                `is` = response.body!!.byteStream()
                // The stream is taken before the status check so that the finally block still
                // closes it when a non-success code throws.
                if (!response.isSuccessful) throw IOException("Unexpected HTTP status " + response.code)
                // contentLength is used as the divisor for the progress percentage.
                val total = response.body!!.contentLength().toFloat()
                var sum: Long = 0
                fos = FileOutputStream(file)
                var len: Int

                while (`is`.read(buf).also { len = it } != -1) {
                    fos.write(buf, 0, len)
                    sum += len
                    // The percentage is truncated, e.g. 1024 of 4096 bytes gives 25, and it is
                    // reported once per chunk of up to 2048 bytes.
                    listener.onProgress(((sum * 1.0f / total * 100).toInt()))
                }

                fos.flush()

                listener.onSuccess(file)
            } catch (e: Exception) {
                listener.onFailure(e)
            } finally {
                // Errors while closing are ignored, because the outcome has already been reported.
                try {
                    if (`is` != null) `is`.close()
                    if (fos != null) fos.close()
                } catch (e: IOException) {
                }
            }
        }

    }
}
