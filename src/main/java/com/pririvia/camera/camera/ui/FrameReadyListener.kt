package com.pririvia.camera.camera.ui

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import com.pririvia.camera.camera.R

internal class FrameReadyListener(
    private val view: View,
    private val fragment: CameraFragment
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            // Wait until the frame image has been laid out below the top edge
            if (fragment.view?.findViewById<ImageView>(R.id.frameIv)!!.top != 0) {
                fragment.updateViewfinderSize2()
                // The listener stays attached until both checks pass, so updateViewfinderSize2 runs
                // once per registration.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    }
}
