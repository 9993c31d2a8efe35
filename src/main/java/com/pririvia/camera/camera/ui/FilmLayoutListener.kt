/*
 * Waits for a layout pass that gives the view a nonzero size. It then reports the layout height to
 * the camera listener as a zoom change and unregisters itself.
 */
package com.pririvia.camera.camera.ui

import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout

class FilmLayoutListener(private val view: View, private val fragment: FilmBoxFragment) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        if (view . measuredWidth > 0 && view . measuredHeight > 0) {
            val layout = view as FrameLayout
            fragment.cameraListener?.onZoomChanged(layout.height.toFloat())
            view . viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
