/*
 * Thin wrappers that hand their work to the utilcode FileUtils; deleteRecursive chooses between
 * deleting a path whole and emptying a folder.
 */
package app.camera.util

import java.io.File

/**
 * File copy and delete helpers on top of the utilcode FileUtils.
 */
object FileUtils {

    /** Copies src over dst, creating dst's folder; false when it fails. */
    fun copyFile(src: File, dst: File): Boolean = com.blankj.utilcode.util.FileUtils.copy(src, dst)

    /** Deletes a file or a folder with everything in it. */
    fun deleteFile(file: File?): Boolean = com.blankj.utilcode.util.FileUtils.delete(file)

    /** Deletes what dir holds, and dir itself too when deleteSelf is true. */
    fun deleteRecursive(dir: File?, deleteSelf: Boolean): Boolean {
        // A null or missing path returns false without touching the disk.
        if (dir == null || !dir.exists()) return false
        // A plain file is deleted whatever deleteSelf says; a folder is deleted whole only when
        // deleteSelf is true.
        if (!dir.isDirectory || deleteSelf) return com.blankj.utilcode.util.FileUtils.delete(dir)
        // Only the folder's contents are deleted; the folder itself stays.
        return com.blankj.utilcode.util.FileUtils.deleteAllInDir(dir)
    }

    /** Deletes the file if there is one, and never throws. */
    fun deleteSafely(file: File?) {
        try {
            // Any Exception is printed and dropped, and the result of the delete is ignored.
            deleteFile(file)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
