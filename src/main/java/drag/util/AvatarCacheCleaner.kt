/*
 * Deletes the entries directly inside the gallery picker's crop cache directory. It returns
 * quietly when there is no directory, and any exception is printed, not thrown.
 */
package drag.util

import android.content.Context
import gallery.picker.GalleryPicker
import java.io.File

object AvatarCacheCleaner {

    // 清除头像缓存目录中的文件
    fun clearAvatarCache(context: Context) {
        try {
            val cacheDir = GalleryPicker.getInstance().getCropCacheDir(context) ?: return
            // Clean all files in the cache directory
            if (!cacheDir.exists()) return
            if (cacheDir.exists()) {
                if (!cacheDir.isFile) {
                    val children = cacheDir.listFiles()
                    for (child in children) {
                        child.delete()
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
