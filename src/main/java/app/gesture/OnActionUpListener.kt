/*
 * Called when the touch ends; the call carries no event or position.
 */
package app.gesture

/** The finger left a zoomable image. */
interface OnActionUpListener {
    fun onActionUp()
}
