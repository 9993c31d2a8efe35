/*
 * Wraps another OkHttp RequestBody so that upload progress is reported while the body is written.
 * writeTo wraps the outgoing sink in a counting ForwardingSink and buffers it. It then lets the
 * wrapped body write into that sink and flushes. Each chunk reaching the counting sink reports the
 * total length and the bytes so far, while length and type pass through unchanged.
 */
package tv.athena.http

import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer
import okio.Sink

import tv.athena.http.api.callback.IProgressListener

class ProgressRequestBody(var requestBody: RequestBody, var callback: IProgressListener?) :
    RequestBody() {

    private var bufferedSink: BufferedSink? = null


    /**
     * The byte counters live in this wrapper, which each writeTo builds anew around its sink.
     */
    private fun sink(sink: Sink): Sink {
        return object : ForwardingSink(sink) {
            var contentLength: Long = 0
            var bytesWritten: Long = 0
            @Throws(IOException::class)
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                // Zero means the length has not been read yet. A body reporting 0 is re-read on
                // every write, and -1 for an unknown length is passed on as is.
                if (contentLength == 0L) {
                    contentLength = contentLength()
                    val message = "ProgressRequestBody contentLength : $contentLength"
                }

                bytesWritten += byteCount
                callback?.onProgressChange(contentLength, bytesWritten)
            }
        }
    }

    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    override fun writeTo(outputSink: BufferedSink) {
        bufferedSink = sink(outputSink).buffer()

        // Without the flush, bytes still held in the buffer would reach neither the output nor the
        // counter.
        requestBody.writeTo(bufferedSink!!)

        bufferedSink?.flush()
    }
}
