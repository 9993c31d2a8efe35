/*
 * A touch slider stacked from five full-size ImageViews, of which only the slide and the pointer
 * move. A drag adds the upward finger travel to value, clamped to plus or minus maxTranslateY
 * pixels, and the listener hears the press start, every move and the release. setRes swaps the
 * skin images, recomputes the travel and recentres.
 */
package com.pririvia.camera.camera.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import com.pririvia.camera.camera.util.cameraSkin.SkinRes
import kotlin.math.abs

/**
 * The zoom wheel beside the viewfinder. Dragging moves the slide between -maxTranslateY and
 * maxTranslateY; the listener gets the offset, its share of the travel and the step count.
 */
class CameraWheel @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface WheelListener {
        fun onWheelMoved(value: Float, percent: Float, duration: Int)
        fun onPressStart()
        fun onPressEnd(value: Float, type: Int)
    }

    /** The travel of a skin's wheel, in dp. */
    class WheelBuilder(val travelDp: Float) {
        companion object {
            /**
             * Every id gets the same default travel of 60 dp.
             */
            fun fromId(id: Int): WheelBuilder = WheelBuilder(DEFAULT_TRAVEL_DP)
        }
    }

    private val bgView = ImageView(context)
    private val slideView = ImageView(context)
    private val scaleView = ImageView(context)
    private val pointerView = ImageView(context)
    private val coverView = ImageView(context)
    private var listener: WheelListener? = null
    private var lastY = 0f
    private var value = 0f

    /**
     * In pixels: 60 dp is 180 px at density 3, until setRes changes it.
     */
    var maxTranslateY: Float = DEFAULT_TRAVEL_DP * resources.displayMetrics.density
        private set

    init {
        for (v in arrayOf(bgView, slideView, scaleView, pointerView, coverView)) {
            // Added in this order, so the cover is drawn on top and the background at the bottom.
            addView(v, LayoutParams(-1, -1))
        }
    }

    fun setListener(listener: WheelListener) {
        this.listener = listener
    }

    /** Sets the skin's images and returns the full travel of the wheel. */
    fun setRes(bg: Int, slide: Int, scale: Int, pointer: Int, cover: Int, preset: WheelBuilder): Float {
        setRes(bgView, bg)
        setRes(slideView, slide)
        setRes(scaleView, scale)
        setRes(pointerView, pointer)
        setRes(coverView, cover)
        maxTranslateY = preset.travelDp * resources.displayMetrics.density
        reset()
        return maxTranslateY
    }

    private fun setRes(view: ImageView, resId: Int) {
        if (resId > SkinRes.NONE.value) view.setImageResource(resId) else view.setImageDrawable(null)
    }

    fun reset() {
        value = 0f
        updateCurState()
    }

    /** Moves the slide to the current offset. */
    fun updateCurState() {
        // Negated because an upward drag makes value positive, and moving a view up needs a
        // negative translationY.
        slideView.translationY = -value
        pointerView.translationY = -value
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = event.y
                listener?.onPressStart()
            }
            MotionEvent.ACTION_MOVE -> {
                // Moving the finger up raises value: with lastY 500 and y 480 it adds 20 px, and
                // at density 3 the total stays within -180 to 180.
                value = (value + lastY - event.y).coerceIn(-maxTranslateY, maxTranslateY)
                lastY = event.y
                updateCurState()
                val percent = if (maxTranslateY > 0f) value / maxTranslateY else 0f
                // The step count is abs(percent) times 15, truncated: 100 of 180 px is 0.556,
                // which gives step 8.
                listener?.onWheelMoved(value, percent, (abs(percent) * STEPS).toInt())
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val percent = if (maxTranslateY > 0f) value / maxTranslateY else 0f
                // The type is percent times 10, truncated toward zero, so -0.556 gives -5.
                listener?.onPressEnd(value, (percent * 10).toInt())
            }
        }
        return true
    }

    companion object {
        private const val DEFAULT_TRAVEL_DP = 60f
        private const val STEPS = 15
    }
}
