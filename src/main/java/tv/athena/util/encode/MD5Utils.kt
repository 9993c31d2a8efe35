/*
 * Both digests come from Md5Util. fileMd5 pads a shorter result with leading zeros, so 31 hex
 * digits become 32, and a null result stays null.
 */
package tv.athena.util.encode

import app.file.Md5Util
import java.io.File

/**
 * MD5 digests as 32 lowercase hex digits, computed by app.file.Md5Util.
 */
object MD5Utils {

    @JvmStatic
    fun getMD5String(text: String): String = Md5Util.stringMd5(text)

    /** Null when [file] can't be read. */
    @JvmStatic
    fun fileMd5(file: File): String? = Md5Util.fileMd5(file)?.padStart(32, '0')
}
