/*
 * A tick ruler whose value is an angle in degrees, clamped to ±MAX_ANGLE. Dragging moves the ruler
 * under a fixed centre line, and fling animates it; both go through setValue, which clamps,
 * reports onScrolled and redraws. onScrollSettled follows a lifted finger or the end of a fling,
 * and start() marks a new touch.
 */
package com.pririvia.camera.gallery.crop.widget

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.floor

/**
 * A horizontal ruler for the straightening angle, from -45° to +45°: dragging it reports the angle
 * under its centre line.
 */
class CropScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    interface CropScrollListener {
        fun start()
        fun onScrolled(value: Float)
        fun onScrollSettled()
    }

    private var listener: CropScrollListener? = null
    private var value = 0f
    private var lastX = 0f
    private var animator: ValueAnimator? = null
    private val density = resources.displayMetrics.density
    /** Pixels for one degree. */
    private val pixelsPerDegree = 8f * density
    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY; strokeWidth = density }
    private val centerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; strokeWidth = 2 * density }

    fun setCropScrollListener(listener: CropScrollListener?) {
        this.listener = listener
    }

    /** Back to 0°; with [notify] the listener is told the new angle. */
    @JvmOverloads
    fun reset(notify: Boolean = true) {
        // Cancelling a fling also ends it, so onScrollSettled can still fire here.
        animator?.cancel()
        value = 0f
        if (notify) listener?.onScrolled(0f)
        invalidate()
    }

    /** Animates the ruler from [from] by -[delta] degrees, reporting each angle, then settles. */
    fun fling(from: Float, delta: Float) {
        animator?.cancel()
        // A zero delta starts nothing and reports no settle.
        if (delta == 0f) return
        animator = ValueAnimator.ofFloat(from, from - delta).apply {
            duration = 300
            // Each frame goes through setValue, so a fling past the limits stops at ±45°.
            addUpdateListener { setValue(it.animatedValue as Float) }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    listener?.onScrollSettled()
                }
            })
            start()
        }
    }

    fun destroy() {
        animator?.cancel()
        animator = null
        listener = null
    }

    private fun setValue(v: Float) {
        value = v.coerceIn(-MAX_ANGLE, MAX_ANGLE)
        listener?.onScrolled(value)
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                animator?.cancel()
                lastX = event.x
                // Keeps scrolling parents from taking over the horizontal drag.
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.start()
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.x - lastX
                lastX = event.x
                // Dragging left (negative dx) raises the angle, so the ruler moves with the
                // finger.
                if (dx != 0f) setValue(value - dx / pixelsPerDegree)
            }
            // Reported on every release or cancel, whether or not the angle changed.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener?.onScrollSettled()
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val h = height.toFloat()
        // Only whole degrees within half the width of the value are drawn. Example: width 720 at
        // 16 px per degree covers 22.5° on each side, so at 10° the loop runs from -13 to 33.
        val first = floor(value - cx / pixelsPerDegree).toInt()
        val last = (value + cx / pixelsPerDegree).toInt() + 1
        for (deg in first..last) {
            // Degrees beyond the limits get no tick, so the ruler ends at ±45°.
            if (abs(deg) > MAX_ANGLE) continue
            val x = cx + (deg - value) * pixelsPerDegree
            // Every fifth degree gets a tick half the view height, the others a quarter, centred
            // vertically.
            val tick = if (deg % 5 == 0) h * 0.5f else h * 0.25f
            canvas.drawLine(x, (h - tick) / 2f, x, (h + tick) / 2f, tickPaint)
        }
        // The centre line stays fixed and marks the reported angle.
        canvas.drawLine(cx, h * 0.15f, cx, h * 0.85f, centerPaint)
    }

    companion object {
        const val MAX_ANGLE = 45f
    }
}
