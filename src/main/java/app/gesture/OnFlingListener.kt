/*
 * Either event may be null; velocity is given separately for each axis.
 */
package app.gesture

import android.view.MotionEvent

/** A fling on a zoomable image; true consumes it. */
interface OnFlingListener {
    fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean
}
