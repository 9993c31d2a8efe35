/*
 * Chooses external or internal cache storage and makes a named subfolder there, so callers get one
 * path whatever the storage state.
 */
package tv.athena.util.diskcache

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Cache folders of the app.
 */
object DiskCacheUtils {

    /**
     * The folder [uniqueName] under the cache dir, external ([preferExternal] and mounted) or
     * internal; it is created when missing.
     */
    @JvmStatic
    fun getCacheDir(context: Context, preferExternal: Boolean, uniqueName: String): File {
        val external = if (preferExternal && Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            context.externalCacheDir
        } else null
        // externalCacheDir can be null even when storage is mounted, and the internal cacheDir is
        // used in that case.
        val dir = File(external ?: context.cacheDir, uniqueName)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir
    }
}
