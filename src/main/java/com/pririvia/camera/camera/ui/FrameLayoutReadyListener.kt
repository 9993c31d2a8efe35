/*
 * Waits across layout passes until the view is measured and the fragment's frame image sits below
 * top 0, then refreshes the fragment's layouts once.
 */
package com.pririvia.camera.camera.ui

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.pririvia.camera.camera.R

class FrameLayoutReadyListener(
    private val view: View,
    private val camera: PolaroidFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        var complete = false
        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            view as ImageView
            // A top of 0 counts as not yet placed, so later layout passes retry.
            if (camera.view?.findViewById<ImageView>(R.id.frameIv)!!.top != 0) {
                camera.refreshLayouts()
                complete = true;
            }
        }
        // Stop listening once the frame has been positioned
        if (complete) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }
}
