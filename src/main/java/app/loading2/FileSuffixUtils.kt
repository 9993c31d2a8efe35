/*
 * Takes the suffix from the path's last segment, then lowercases it and maps it to a
 * SuffixFormatType. Each step falls back to JPG.
 */
package app.loading2

import com.pririvia.camera.base.bean.SuffixFormatType
import java.util.Locale

/**
 * Suffixes of image file paths.
 */
object FileSuffixUtils {

    /** The path's suffix with its dot (".jpg"), or ".jpg" when it has none. */
    fun imgPathSuffix(path: String): String {
        // Only the last segment is searched, so a dot in a directory name, as in a.b/photo, yields
        // no suffix.
        val name = path.substringAfterLast('/')
        val dot = name.lastIndexOf('.')
        // dot > 0 treats a leading dot as no suffix: .hidden falls back, while photo.PNG gives
        // .PNG.
        return if (dot > 0) name.substring(dot) else SuffixFormatType.JPG.value
    }

    /** The path's suffix in lower case, dot included. */
    fun getSuffixValue(path: String): String = imgPathSuffix(path).lowercase(Locale.ROOT)

    /** The format the path's suffix names; JPG for any other suffix. */
    fun getSuffixFormat(path: String): SuffixFormatType {
        val suffix = getSuffixValue(path)
        // The lowered suffix is compared with each value in declaration order, and the first match
        // wins.
        return SuffixFormatType.values().firstOrNull { it.value == suffix } ?: SuffixFormatType.JPG
    }
}
