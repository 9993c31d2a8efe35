/*
 * A three-layer roller (background, sliding strip, cover on top) whose vertical drag becomes a
 * blur step. The drag offset builds up over the gesture and is clamped to the view height. It
 * moves the strip and is mapped linearly onto MIN_PROGRESS..MAX_PROGRESS, and the listener hears
 * only of steps that differ from the last one.
 */
package com.pririvia.camera.camera.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import com.pririvia.camera.camera.util.cameraSkin.SkinRes

/**
 * The TSE50 blur roller: dragging the slide up and down picks a blur step between MIN_PROGRESS and
 * MAX_PROGRESS; each new step is reported to the listener.
 */
class TseEffectRollingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnProgressListener {
        fun onProgressChanged(progress: Int)
    }

    private val bgView = ImageView(context)
    private val slideView = ImageView(context)
    private val coverView = ImageView(context)
    private var listener: OnProgressListener? = null
    private var lastY = 0f
    private var offset = 0f
    private var progress = MIN_PROGRESS

    init {
        addView(bgView, LayoutParams(-1, -1))
        addView(slideView, LayoutParams(-1, -1))
        addView(coverView, LayoutParams(-1, -1))
    }

    fun setListener(listener: OnProgressListener) {
        this.listener = listener
    }

    fun setBg(resId: Int) = setRes(bgView, resId)

    fun setSlideBg(resId: Int) = setRes(slideView, resId)

    fun setCover(resId: Int) = setRes(coverView, resId)

    private fun setRes(view: ImageView, resId: Int) {
        // Resource ids not above SkinRes.NONE.value clear the layer instead of loading an image.
        if (resId > SkinRes.NONE.value) view.setImageResource(resId) else view.setImageDrawable(null)
    }

    /** Back to the weakest blur, reported to the listener. */
    fun reset() {
        offset = 0f
        slideView.translationY = 0f
        progress = MIN_PROGRESS
        // Reported even when progress was already MIN_PROGRESS, so the listener is always brought
        // back in step.
        listener?.onProgressChanged(progress)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastY = event.y
            MotionEvent.ACTION_MOVE -> {
                val range = height.toFloat()
                // Before layout the height is 0; returning here avoids dividing by it.
                if (range <= 0f) return true
                offset = (offset + event.y - lastY).coerceIn(0f, range)
                lastY = event.y
                // The strip wraps every quarter of the height, so it keeps rolling while the
                // offset runs over the full height.
                slideView.translationY = offset % (range / 4)
                // Example: height 400 and offset 200 give 2 + 34 * 200 / 400 = 19; an offset of
                // 400 gives 36.
                val next = MIN_PROGRESS + ((MAX_PROGRESS - MIN_PROGRESS) * offset / range).toInt()
                if (next != progress) {
                    progress = next
                    listener?.onProgressChanged(progress)
                }
            }
        }
        return true
    }

    companion object {
        const val MIN_PROGRESS = 2
        const val MAX_PROGRESS = 36
    }
}
