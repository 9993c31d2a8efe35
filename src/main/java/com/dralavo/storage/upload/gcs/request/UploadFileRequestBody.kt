/*
 * Streams a local file into an OkHttp request in chunks of up to 8192 bytes, telling the
 * ProgressListener after each chunk how many bytes have been written and what the file length is.
 * A read or write IOException goes to onError and is then rethrown, so the request still fails.
 */
package com.dralavo.storage.upload.gcs.request

import app.mimetype.MimeTypeHelper
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.IOException

/**
 * A local file as a request body; reports the bytes written so far, and a failure to read or send
 * the file, to the listener.
 */
class UploadFileRequestBody(
    uploadFilePath: String?,
    private val listener: ProgressListener
) : RequestBody() {

    interface ProgressListener {
        fun onProgress(uploadFilePath: String, curr: Long, total: Long)

        fun onError(throwable: Throwable)
    }

    private val file = File(uploadFilePath ?: "")

    override fun contentType(): MediaType? = MimeTypeHelper.getMimeType(file)?.toMediaTypeOrNull()

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        // total is read once per write; for a 20,000-byte file the listener usually sees 8192,
        // 16384 and then 20000, each out of 20000.
        val total = file.length()
        var written = 0L
        try {
            file.inputStream().use { input ->
                val buffer = ByteArray(8192)
                while (true) {
                    val n = input.read(buffer)
                    if (n == -1) break
                    sink.write(buffer, 0, n)
                    written += n
                    listener.onProgress(file.path, written, total)
                }
            }
        } catch (e: IOException) {
            listener.onError(e)
            throw e
        }
    }
}
