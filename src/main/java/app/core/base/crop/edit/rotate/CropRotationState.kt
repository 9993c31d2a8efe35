/*
 * Mutable state for one photo; reset sets both values back to zero, the unrotated state.
 */
package app.core.base.crop.edit.rotate

/** The rotation of one photo on the multi-photo crop screen: ruler angle and quarter turns. */
class CropRotationState {
    var scrollOffset = 0f
    var rotation = 0f

    fun reset() {
        scrollOffset = 0f
        rotation = 0f
    }
}
