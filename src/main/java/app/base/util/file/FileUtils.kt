package app.base.util.file

import java.io.File

/**
 * File deletion for the start-up's film and cache folders.
 */
object FileUtils {

    /**
     * Deletes the directory with everything in it; true when it is gone (or was never there).
     */
    @JvmStatic
    fun deleteDir(dir: File?): Boolean = dir == null || dir.deleteRecursively()

    /**
     * Deletes a file, or a directory with its contents.
     */
    @JvmStatic
    fun delete(file: File?): Boolean = file == null || file.deleteRecursively()
}
