/*
 * Computes a file's MD5 as lowercase hex by streaming it through MessageDigest in 1024-byte reads
 * and then converting the 16-byte digest with toHex. A path that is not a file gives null, and so
 * does any exception while reading.
 */
package app.util

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object FileHasher {

    private fun toHex(bytes: ByteArray?): String? {
        val sb = StringBuilder("")
        if (bytes != null && bytes.isNotEmpty()) {
            for (b in bytes) {
                // Masking with 0xff reads the byte as 0–255, so -1 becomes "ff". A one-digit
                // result such as "a" gets a leading 0, which keeps two characters per byte.
                val hex = Integer.toHexString(0xff and b.toInt())
                if (hex.length < 2) {
                    sb.append(0)
                }
                sb.append(hex)
            }
        } else {
            return null
        }
        return sb.toString()
    }

    private const val BUFFER_LENGTH = 1024

    fun computeMd5(file: File): String? {
        if (!file.isFile) {
            return null
        }
        var hexDigest: String? = null
        val buffer = ByteArray(BUFFER_LENGTH)
        var len: Int
        try {
            val messageDigest = MessageDigest.getInstance("MD5")
            val fis = FileInputStream(file)
            while (-1 != fis.read(buffer, 0, BUFFER_LENGTH).also { len = it }) {
                // Only len bytes are used, because the last read may fill just part of the buffer.
                messageDigest.update(buffer, 0, len)
            }
            fis.close()

            val md5Bytes = messageDigest.digest()
            hexDigest = toHex(md5Bytes)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return hexDigest
    }

}
