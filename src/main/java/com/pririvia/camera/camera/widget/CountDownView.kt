/*
 * A FrameLayout of six skinned ImageViews forming a shutter with a timer box. The stick cycles
 * timerIndex through 0, 3 and 10 seconds and is marked selected while a timer is on. clickToTake
 * either fires onTakePhoto at once or starts a countdown that reposts the tick runnable each
 * second until the last tick takes the photo. counting blocks a second start and any timer change
 * during a count, and reset or detaching removes the pending tick.
 */
package com.pririvia.camera.camera.widget

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.film.animation.FilmCallback
import com.pririvia.camera.camera.util.cameraSkin.SkinRes

/**
 * The shutter with its self-timer. Tapping the stick cycles the timer through TIMER_SECONDS; the
 * shutter then takes the photo at once or after the countdown, one tick a second.
 */
class CountDownView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface CountDownListener {
        fun onCountDownStart()
        fun onStop()
        fun onSecondChanged(isLast: Boolean)
        fun onTakePhoto()
    }

    private val bgView = ImageView(context)
    private val linkView = ImageView(context)
    private val coverView = ImageView(context)
    private val shutterBgView = ImageView(context)
    private val shutterView = ImageView(context)
    private val stickView = ImageView(context)
    private var shutterRes = SkinRes.NONE.value
    private var shutterPressRes = SkinRes.NONE.value
    private var stickRes = SkinRes.NONE.value
    private var stickPressRes = SkinRes.NONE.value
    private var listener: CountDownListener? = null
    private var boxClickListener: FilmCallback? = null
    private var timerIndex = 0
    private var remaining = 0
    private var counting = false

    /**
     * With 3 seconds, onSecondChanged fires at the click and after one and two seconds, with
     * isLast true only the last time; the third run reaches 0, takes the photo and stops.
     */
    private val tick = object : Runnable {
        override fun run() {
            remaining--
            if (remaining <= 0) {
                counting = false
                listener?.onTakePhoto()
                listener?.onStop()
            } else {
                listener?.onSecondChanged(remaining == 1)
                // View.postDelayed runs the tick on the view's UI thread.
                postDelayed(this, 1000L)
            }
        }
    }

    init {
        // The box's art fills the view; the shutter sits in its middle and the timer stick at its
        // end, so a touch reaches each of them and the box around them.
        val size = (72 * resources.displayMetrics.density).toInt()
        for (v in arrayOf(bgView, linkView, coverView)) addView(v, LayoutParams(-1, -1))
        for (v in arrayOf(shutterBgView, shutterView)) addView(v, LayoutParams(size, size, Gravity.CENTER))
        addView(stickView, LayoutParams(size / 2, size, Gravity.END or Gravity.CENTER_VERTICAL))
        bgView.setOnClickListener { boxClickListener?.onFlip() }
        shutterView.setOnClickListener { clickToTake() }
        stickView.setOnClickListener {
            if (counting) return@setOnClickListener
            // Cycles through 0, 3 and 10 seconds, then back to 0. Taps are ignored while counting,
            // so a running count keeps its length.
            timerIndex = (timerIndex + 1) % TIMER_SECONDS.size
            // Being selected shows the stick's pressed image, through pressable, whenever a timer
            // is chosen.
            stickView.isSelected = timerIndex != 0
        }
    }

    fun setListener(listener: CountDownListener) {
        this.listener = listener
    }

    fun setBoxClickListener(listener: FilmCallback) {
        boxClickListener = listener
    }

    /** The timer seconds chosen, 0 without timer. */
    fun getCurrentSecond(): Int = TIMER_SECONDS[timerIndex]

    /** Takes the photo now, or starts the countdown when a timer is chosen. */
    fun clickToTake() {
        // When the view is disabled or a count is already running, a tap neither restarts the
        // count nor takes an extra photo.
        if (!isEnabled || counting) return
        val seconds = getCurrentSecond()
        if (seconds <= 0) {
            listener?.onTakePhoto()
            return
        }
        counting = true
        remaining = seconds
        listener?.onCountDownStart()
        // The first second is reported at once, with isLast true only for a one-second timer, and
        // no TIMER_SECONDS entry is 1.
        listener?.onSecondChanged(remaining == 1)
        postDelayed(tick, 1000L)
    }

    /** Stops a running countdown without taking the photo. */
    fun reset() {
        // Removing the tick first means no photo is taken afterwards; onStop fires only when a
        // count was running.
        removeCallbacks(tick)
        if (counting) {
            counting = false
            listener?.onStop()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The children get the same enabled flag, so their own click listeners stop too.
        shutterView.isEnabled = enabled
        stickView.isEnabled = enabled
    }

    fun setBg(resId: Int) = setRes(bgView, resId)

    fun setLink(resId: Int) = setRes(linkView, resId)

    fun setCover(resId: Int) = setRes(coverView, resId)

    fun setShutterBg(resId: Int) = setRes(shutterBgView, resId)

    fun setShutter(resId: Int) {
        shutterRes = resId
        // Both setters rebuild the drawable from both stored ids, so setShutter and
        // setShutterPress can be called in either order.
        shutterView.setImageDrawable(pressable(shutterRes, shutterPressRes))
    }

    fun setShutterPress(resId: Int) {
        shutterPressRes = resId
        shutterView.setImageDrawable(pressable(shutterRes, shutterPressRes))
    }

    fun setStick(resId: Int) {
        stickRes = resId
        stickView.setImageDrawable(pressable(stickRes, stickPressRes))
    }

    fun setStickPress(resId: Int) {
        stickPressRes = resId
        stickView.setImageDrawable(pressable(stickRes, stickPressRes))
    }

    private fun setRes(view: ImageView, resId: Int) {
        if (resId > SkinRes.NONE.value) view.setImageResource(resId) else view.setImageDrawable(null)
    }

    /** The normal image, with the pressed one while pressed or while the timer is on. */
    private fun pressable(normal: Int, pressed: Int): StateListDrawable? {
        // Without a normal image the view shows nothing, even when a pressed image is set.
        if (normal <= SkinRes.NONE.value) return null
        return StateListDrawable().apply {
            if (pressed > SkinRes.NONE.value) {
                val down = ContextCompat.getDrawable(context, pressed)
                addState(intArrayOf(android.R.attr.state_pressed), down)
                // State sets are matched in the order added, so the empty set must come last as
                // the fallback.
                addState(intArrayOf(android.R.attr.state_selected), down)
            }
            addState(intArrayOf(), ContextCompat.getDrawable(context, normal))
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        // counting is cleared without calling onStop, so the listener is not told when the view is
        // detached during a count.
        counting = false
        super.onDetachedFromWindow()
    }

    companion object {
        private val TIMER_SECONDS = intArrayOf(0, 3, 10)
    }
}
