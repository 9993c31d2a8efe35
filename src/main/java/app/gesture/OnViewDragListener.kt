/*
 * Declares the single callback that a drag handler fires with the offset and the drag's start
 * point.
 */
package app.gesture

/** A zoomable image at its base scale is dragged by (dx, dy) from where the drag began. */
interface OnViewDragListener {
    fun onViewDrag(dx: Float, dy: Float, startDragX: Float, startDragY: Float)
}
