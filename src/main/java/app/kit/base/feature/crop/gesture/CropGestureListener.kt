/*
 * Declares the single callback that a tap on the crop image triggers.
 */
package app.kit.base.feature.crop.gesture

/** A single tap on the crop image, in the crop view's coordinates. */
interface CropGestureListener {
    fun onCropGesture(x: Float, y: Float)
}
