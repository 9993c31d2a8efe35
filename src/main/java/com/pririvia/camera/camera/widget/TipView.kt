/*
 * A text view whose show() makes it fully visible at once and whose hide(delay) fades it to
 * transparent over 200 ms after the delay, then makes it invisible; each call cancels the running
 * animation first, so a fade's end action cannot hide a tip that was just shown.
 */
package com.pririvia.camera.camera.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A tip text that shows at once and fades out on request.
 */
class TipView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun show() {
        animate().cancel()
        alpha = 1f
        visibility = VISIBLE
    }

    /** Fades out after delay ms and then turns invisible. */
    fun hide(delay: Long = 0L) {
        animate().cancel()
        animate().alpha(0f).setStartDelay(delay).setDuration(200L)
            .withEndAction { visibility = INVISIBLE }
            .start()
    }
}
