// Stand-in for the download library under its renamed package app.build3 (zlc.season.downloadx,
// not served): scope.c(url, saveName, savePath) makes a download task in that scope; F() is its
// state flow and D() starts it. The transfer is handed to OkHttp; the file is written as
// saveName.tmp and renamed when complete.
package app.build3

import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

fun CoroutineScope.c(url: String, saveName: String, savePath: String): DownloadTask =
    DownloadTask(this, url, saveName, savePath)

class DownloadTask(
    private val scope: CoroutineScope,
    val url: String,
    val saveName: String,
    val savePath: String
) {
    private val state = MutableStateFlow<d>(d.a)
    private var job: Job? = null

    fun F(): StateFlow<d> = state

    fun D() {
        if (job?.isActive == true) {
            return
        }
        job = scope.launch(Dispatchers.IO) {
            state.value = try {
                download()
                d.e
            } catch (e: Exception) {
                d.b(e)
            }
        }
    }

    private fun download() {
        val dir = File(savePath)
        if (!dir.exists() && !dir.mkdirs()) {
            throw IOException("cannot create $savePath")
        }
        val tmp = File(dir, "$saveName.tmp")
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) {
                throw IOException("http ${response.code}")
            }
            val body = response.body ?: throw IOException("empty body")
            val total = body.contentLength()
            body.byteStream().use { input ->
                tmp.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var done = 0L
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        state.value = d.c(done, total)
                    }
                }
            }
        }
        val target = File(dir, saveName)
        target.delete()
        if (!tmp.renameTo(target)) {
            throw IOException("cannot rename $tmp")
        }
    }

    companion object {
        private val client = OkHttpClient()
    }
}
