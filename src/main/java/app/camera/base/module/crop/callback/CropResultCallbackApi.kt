/*
 * Reports how a crop ended: the output Uri with its offsets and image size, or the Throwable that
 * made it fail.
 */
package app.camera.base.module.crop.callback

import android.net.Uri

/** Result of cropping the image of a crop view into its output Uri. */
interface CropResultCallbackApi {
    fun onSuccess(resultUri: Uri, offsetX: Int, offsetY: Int, imageWidth: Int, imageHeight: Int)

    fun onFailure(t: Throwable)
}
