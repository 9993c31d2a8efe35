package tv.athena.util

import android.content.Context
import java.io.File

/**
 * App storage locations.
 */
object StorageUtils {

    /** The external cache dir when it is available, else the internal one. */
    @JvmStatic
    fun getCacheDir(context: Context): File = context.externalCacheDir ?: context.cacheDir
}
