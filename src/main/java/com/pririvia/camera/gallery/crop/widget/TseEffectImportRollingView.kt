package com.pririvia.camera.gallery.crop.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * The depth wheel of the tilt-shift film on the import screen: a vertical scale of T values
 * (MIN_T..MAX_T, 18 at start) that the user drags; the value under the centre is selected.
 */
class TseEffectImportRollingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    interface Listener {
        /** [position] is the selected T value. */
        fun onItemSelected(position: Int)
        fun onDragStart()
        fun onDragEnd()
    }

    private var listener: Listener? = null
    private var offset = DEFAULT_T.toFloat()
    private var selected = DEFAULT_T
    private var lastY = 0f
    private val density = resources.displayMetrics.density
    private val itemHeight = 28f * density
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = 14f * density
        textAlign = Paint.Align.CENTER
    }
    private val dimPaint = Paint(textPaint).apply { color = Color.GRAY }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun getT(): Int = selected

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = event.y
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onDragStart()
            }
            MotionEvent.ACTION_MOVE -> {
                offset = (offset + (lastY - event.y) / itemHeight).coerceIn(MIN_T.toFloat(), MAX_T.toFloat())
                lastY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val value = offset.roundToInt()
                offset = value.toFloat()
                invalidate()
                listener?.onDragEnd()
                if (value != selected) {
                    selected = value
                    listener?.onItemSelected(value)
                }
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cy = height / 2f
        val cx = width / 2f
        for (t in MIN_T..MAX_T) {
            val y = cy + (t - offset) * itemHeight
            if (y < -itemHeight || y > height + itemHeight) continue
            canvas.drawText("T$t", cx, y + textPaint.textSize / 3f, if (t == offset.roundToInt()) textPaint else dimPaint)
        }
    }

    companion object {
        const val MIN_T = 2
        const val MAX_T = 36
        const val DEFAULT_T = 18
    }
}
