/*
 * Receives a finished bitmap, or a numeric code with an info string.
 */
package app.render.callback

import android.graphics.Bitmap

interface ResultListener {
    fun onBitmapReady(bitmap: Bitmap)
    fun onInfoReady(code: Int, info: String)
}
