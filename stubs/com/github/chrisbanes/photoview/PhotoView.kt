// Stand-in for chrisbanes PhotoView (not served by any registry here): a zoomable ImageView with
// only the members this project calls. Pinch and double tap zoom; at base scale a one-finger drag
// is reported to the drag listener (the preview's drag-to-dismiss).
package com.github.chrisbanes.photoview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView
import app.gesture.OnActionUpListener
import app.gesture.OnFlingListener
import app.gesture.OnViewDragListener

class PhotoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private var viewDragListener: OnViewDragListener? = null
    private var actionUpListener: OnActionUpListener? = null
    private var flingListener: OnFlingListener? = null
    private val zoom = Matrix()
    private var scale = 1f
    private var startX = 0f
    private var startY = 0f
    private var sizeWidth = 0f
    private var sizeHeight = 0f

    fun setOnViewDragListener(listener: OnViewDragListener?) { viewDragListener = listener }
    fun setOnActionUpListener(listener: OnActionUpListener?) { actionUpListener = listener }
    fun setOnFlingListener(listener: OnFlingListener?) { flingListener = listener }

    /** The size the picture is loaded at; the picture is fitted into the view from it. */
    fun setSize(width: Float, height: Float) {
        sizeWidth = width
        sizeHeight = height
        requestLayout()
    }

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val target = (scale * detector.scaleFactor).coerceIn(1f, MAX_SCALE)
            zoom.postScale(target / scale, target / scale, detector.focusX, detector.focusY)
            scale = target
            applyZoom()
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = performClick()

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Double tap only toggles between 1x and 2x here, whereas PhotoView steps from its
            // minimum scale (1 by default) to its medium (1.75) and maximum (3) scales and then
            // back to the minimum.
            val target = if (scale > 1f) 1f else DOUBLE_TAP_SCALE
            zoom.postScale(target / scale, target / scale, e.x, e.y)
            scale = target
            if (scale == 1f) zoom.reset()
            applyZoom()
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (scale > 1f) {
                zoom.postTranslate(-distanceX, -distanceY)
                applyZoom()
            } else {
                viewDragListener?.onViewDrag(e2.rawX - startX, e2.rawY - startY, startX, startY)
            }
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean =
            flingListener?.onFling(e1, e2, velocityX, velocityY) ?: false
    })

    private fun applyZoom() {
        val d = drawable ?: return
        val base = Matrix()
        val w = d.intrinsicWidth.toFloat()
        val h = d.intrinsicHeight.toFloat()
        if (w > 0 && h > 0 && width > 0 && height > 0) {
            val fit = minOf(width / w, height / h)
            base.postScale(fit, fit)
            base.postTranslate((width - w * fit) / 2f, (height - h * fit) / 2f)
        }
        base.postConcat(zoom)
        scaleType = ScaleType.MATRIX
        imageMatrix = base
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (scale > 1f) applyZoom()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            startX = event.rawX
            startY = event.rawY
        }
        scaleDetector.onTouchEvent(event)
        if (!scaleDetector.isInProgress) gestureDetector.onTouchEvent(event)
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            actionUpListener?.onActionUp()
        }
        return true
    }

    companion object {
        private const val MAX_SCALE = 3f
        private const val DOUBLE_TAP_SCALE = 2f
    }
}
