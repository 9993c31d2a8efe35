/*
 * Shows the exposure tip at full opacity and posts a hide task two seconds later; each show()
 * removes the pending task first, so repeated exposure changes keep pushing the fade back. hide()
 * fades over 200 ms, rotation() turns the group in 200 ms, and release() drops both the timer and
 * the animation.
 */
package com.pririvia.camera.camera.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.pririvia.camera.camera.util.Angle

/**
 * Holds the exposure tip: it shows while the exposure changes, fades out two seconds later and
 * turns with the screen.
 */
class TipViewGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val hideTask = Runnable { hide() }

    fun show() {
        removeCallbacks(hideTask)
        animate().cancel()
        alpha = 1f
        visibility = VISIBLE
        postDelayed(hideTask, HIDE_DELAY)
    }

    fun hide() {
        // Removes a pending timer so a manual hide does not start a second fade later.
        removeCallbacks(hideTask)
        animate().cancel()
        animate().alpha(0f).setDuration(200L).withEndAction { visibility = INVISIBLE }.start()
    }

    fun rotation(angle: Angle) {
        animate().rotation(angle.degree).setDuration(200L).start()
    }

    fun release() {
        removeCallbacks(hideTask)
        animate().cancel()
    }

    companion object {
        private const val HIDE_DELAY = 2000L
    }
}
