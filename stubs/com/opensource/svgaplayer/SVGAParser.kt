// Stand-in for the SVGA player library (com.opensource.svgaplayer, not served). Decodes an SVGA file
// from the assets on a worker thread and answers on the main thread: format 2 (a zlib-deflated
// protobuf MovieEntity) and format 1 (a zip holding movie.spec). Only the movie parameters (view
// box, fps, frames) are read.
package com.opensource.svgaplayer

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.zip.Inflater
import java.util.zip.ZipInputStream
import org.json.JSONObject

class SVGAParser(context: Context) {

    private val context = context.applicationContext ?: context

    interface ParseCompletion {
        fun onComplete(videoItem: SVGAVideoEntity)

        fun onError()
    }

    interface ParseCallback : ParseCompletion

    /** The same completion under its short names: a is onComplete, d is onError. */
    interface c : ParseCompletion {
        fun a(videoItem: SVGAVideoEntity)

        fun d()

        override fun onComplete(videoItem: SVGAVideoEntity) = a(videoItem)

        override fun onError() = d()
    }

    fun decodeFromAssets(name: String, callback: ParseCompletion?) {
        Thread {
            val entity = try {
                decode(context.assets.open(name).use { it.readBytes() })
            } catch (e: Exception) {
                null
            }
            Handler(Looper.getMainLooper()).post {
                if (entity != null) callback?.onComplete(entity) else callback?.onError()
            }
        }.start()
    }

    /** decodeFromAssets under its short name. */
    fun t(name: String, callback: ParseCompletion?) = decodeFromAssets(name, callback)

    private fun decode(bytes: ByteArray): SVGAVideoEntity {
        if (bytes.size > 1 && bytes[0] == 'P'.code.toByte() && bytes[1] == 'K'.code.toByte()) {
            ZipInputStream(ByteArrayInputStream(bytes)).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    // Only movie.spec is looked for, so a zip that holds movie.binary instead ends
                    // in onError here, though the library reads that entry too.
                    if (entry.name == "movie.spec") {
                        val movie = JSONObject(String(zip.readBytes())).getJSONObject("movie")
                        val box = movie.getJSONObject("viewBox")
                        return SVGAVideoEntity(box.getDouble("width"), box.getDouble("height"), movie.getInt("fps"), movie.getInt("frames"))
                    }
                }
            }
            throw IllegalArgumentException("no movie.spec")
        }
        val inflater = Inflater()
        inflater.setInput(bytes)
        val out = java.io.ByteArrayOutputStream()
        val buf = ByteArray(4096)
        while (!inflater.finished()) {
            val n = inflater.inflate(buf)
            if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break
            out.write(buf, 0, n)
        }
        inflater.end()
        val movie = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN)
        var params: ByteBuffer? = null
        readFields(movie) { field, value -> if (field == 2) params = value as ByteBuffer }
        var width = 0.0
        var height = 0.0
        var fps = 20
        var frames = 0
        params?.let {
            readFields(it) { field, value ->
                when (field) {
                    1 -> width = (value as Float).toDouble()
                    2 -> height = (value as Float).toDouble()
                    3 -> fps = (value as Long).toInt()
                    4 -> frames = (value as Long).toInt()
                }
            }
        }
        return SVGAVideoEntity(width, height, fps, frames)
    }

    /** Reads protobuf fields: varints as Long, 32-bit as Float, length-delimited as a ByteBuffer. */
    private fun readFields(buf: ByteBuffer, onField: (Int, Any) -> Unit) {
        while (buf.hasRemaining()) {
            val key = readVarint(buf)
            val field = (key ushr 3).toInt()
            when ((key and 7).toInt()) {
                0 -> onField(field, readVarint(buf))
                1 -> buf.position(buf.position() + 8)
                2 -> {
                    val len = readVarint(buf).toInt()
                    val slice = buf.slice().order(ByteOrder.LITTLE_ENDIAN)
                    slice.limit(len)
                    buf.position(buf.position() + len)
                    onField(field, slice)
                }
                5 -> onField(field, buf.float)
                else -> throw IllegalArgumentException("bad wire type")
            }
        }
    }

    private fun readVarint(buf: ByteBuffer): Long {
        var result = 0L
        var shift = 0
        while (true) {
            val b = buf.get().toInt()
            result = result or ((b and 0x7F).toLong() shl shift)
            if (b and 0x80 == 0) return result
            shift += 7
        }
    }
}
