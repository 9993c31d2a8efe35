package app.camera.util

import com.blankj.utilcode.util.FileIOUtils

/**
 * Reads a text file.
 */
object FileReadUtils {

    /** The file's text as UTF-8, or null when it can't be read. */
    fun readFile(path: String): String? = FileIOUtils.readFile2String(path, "UTF-8")
}
