/*
 * Declares saving a bitmap, which may give null, and sharing a file, a bitmap or several paths
 * through success and error callbacks.
 */
package app.lib.share

import android.graphics.Bitmap

interface ImageShareApi {
    fun saveBitmap(bitmap: Bitmap): String?

    fun shareLocalImage(file: String, success: (String) -> Unit, error: (String?) -> Unit)

    fun shareBitmap(bitmap: Bitmap, success: (String) -> Unit, error: (String?) -> Unit)

    fun shareImages(streamPath: ArrayList<String>, success: (List<String>) -> Unit, error: (String?) -> Unit)
}
