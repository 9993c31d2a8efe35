/*
 * Picks one of four known image extensions for a path by checking the text after its first dot,
 * and falls back to a default (".jpg" for getImageSuffix). The result is always a constant or that
 * default, never the path's own extension text.
 */
package app.share

import android.text.TextUtils

/**
 * Get the suffix of the image.
 */
object ImageSuffix {

    const val JPG_SUFFIX = ".jpg"
    const val JPEG_SUFFIX = ".jpeg"
    const val PNG_SUFFIX = ".png"
    const val GIF_SUFFIX = ".gif"


    fun getImageSuffix(path: String): String? {
        return findImageSuffix(path, JPG_SUFFIX)
    }

    fun findImageSuffix(path: String, defaultSuffix: String?): String? {
        if (!TextUtils.isEmpty(path)) {
            val fromIndex = 0
            val dotIndex = path.indexOf(".", fromIndex, false)
            // A dot at index 0 or as the last character gives the default. Because the first dot
            // is used, "/a.jpg/b.png" yields ".jpg".
            if (dotIndex <= 0 || dotIndex >= path.length - 1) {
                return defaultSuffix
            }
            val suffix = path.substring(dotIndex).toLowerCase()
            return when {
                suffix.contains(JPG_SUFFIX) -> JPG_SUFFIX
                suffix.contains(JPEG_SUFFIX) -> JPEG_SUFFIX
                suffix.contains(PNG_SUFFIX) -> PNG_SUFFIX
                suffix.contains(GIF_SUFFIX) -> GIF_SUFFIX
                else -> defaultSuffix
            }
        }
        return defaultSuffix
    }
}
