/*
 * Declares the success and failure callbacks through which a crop preview request reports.
 */
package app.kit.base.feature.crop.callback

import android.graphics.Bitmap

/** The current crop area as a bitmap, with the source size, the rotation angle and the crop ratio. */
interface CropPreviewCallbackApi {
    fun onSuccess(
        preview: Bitmap,
        imageWidth: Int,
        imageHeight: Int,
        angle: Int,
        imageRatio: Int,
        swapOrientation: Boolean
    )

    /**
     * Receives the failure in place of a preview.
     */
    fun onError(t: Throwable)
}
