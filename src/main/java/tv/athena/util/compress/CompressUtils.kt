/*
 * Offers static entry points that turn File arguments into path strings for zipping and unzipping;
 * the calls share no state and need no particular order.
 */
package tv.athena.util.compress

import java.io.File
import java.io.IOException

import app.file.ZipUtils

import kotlin.jvm.JvmStatic

/**
 * Every method forwards to ZipUtils, so results and exceptions come from there.
 */
object CompressUtils {

    private const val TAG = "CompressUtils"

    const val ZIP = ".zip"

    const val TEMP = ".tmp"

    internal const val BUFFER = 1024

    @JvmStatic
    @Throws(IOException::class)
    fun compress(srcFile: File) {
        // The archive is written beside the source with ".zip" appended, so /a/log becomes
        // /a/log.zip.
        ZipUtils.compress(srcFile.path, srcFile.path + ZIP)
    }

    @JvmStatic
    @Throws(Exception::class)
    fun decompress(srcFile: File) {
        // Extracts into the folder that holds the archive.
        ZipUtils.unzip(srcFile.path, srcFile.parent)
    }

    @JvmStatic
    @Throws(Exception::class)
    fun decompress(srcFile: File, destPath: String) {
        ZipUtils.unzip(srcFile.path, destPath)
    }

    @JvmStatic
    @Throws(Exception::class)
    fun decompress(srcFile: File, destFile: File) {
        ZipUtils.unzip(srcFile.path, destFile.path)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun compressFilesIgnoreSubSub(files: List<File>, destPath: String): String {
        ZipUtils.zipFilesSafely(files, File(destPath))
        // Returns the given destPath unchanged.
        return destPath
    }
}
