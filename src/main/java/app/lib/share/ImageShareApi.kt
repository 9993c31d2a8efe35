package app.lib.share

import android.graphics.Bitmap

/**
 * Saves or uploads images. Uploads report through success and error callbacks.
 */
interface ImageShareApi {
    fun saveBitmapToFile(bitmap: Bitmap): String?

    fun uploadFile(file: String, success: (String) -> Unit, error: (String) -> Unit)

    fun uploadBitmap(bitmap: Bitmap, success: (String) -> Unit, error: (String) -> Unit)

    fun uploadImages(streamPath: ArrayList<String>, success: (List<String>) -> Unit, error: (String) -> Unit)
}
