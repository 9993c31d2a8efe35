/*
 * removeFile rejects a null or empty path before touching the file system, then deletes through
 * Kotlin's deleteRecursively.
 */
package tv.athena.util.file

import java.io.File

/**
 * File helpers used by the log upload.
 */
object YYFileUtils {

    /**
     * Deletes a file, or a directory with everything under it. False when the path was not there
     * or could not be removed.
     */
    @JvmStatic
    fun removeFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        // deleteRecursively keeps going after a child fails to delete and then returns false, so
        // some files may already be gone when false comes back.
        return file.exists() && file.deleteRecursively()
    }
}
