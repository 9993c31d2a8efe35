package tv.athena.util.compress

import java.io.File
import java.io.IOException

import kotlin.jvm.JvmStatic

/**
 * Every method forwards unchanged to UtilZip, so results and exceptions come from there.
 */
object CompressUtils {

    private const val TAG = "CompressUtils"

    const val ZIP = ".zip"

    const val TEMP = ".tmp"

    /**
     * Internal, so only code in this module sees it.
     */
    internal const val BUFFER = 1024

    @JvmStatic
    @Throws(IOException::class)
    fun compress(srcFile: File) {
        UtilZip.compress(srcFile)
    }

    @JvmStatic
    @Throws(Exception::class)
    fun decompress(srcFile: File) {
        UtilZip.decompress(srcFile)
    }

    @JvmStatic
    @Throws(Exception::class)
    fun decompress(srcFile: File, destPath: String) {
        UtilZip.decompress(srcFile, destPath)
    }

    @JvmStatic
    @Throws(Exception::class)
    fun decompress(srcFile: File, destFile: File) {
        UtilZip.decompress(srcFile, destFile)
    }

    @JvmStatic
    @Throws(IOException::class)
    fun compressFilesIgnoreSubSub(files: List<File>, destPath: String): String {
        return UtilZip.compressFilesIgnoreSubSub(files, destPath)
    }
}
