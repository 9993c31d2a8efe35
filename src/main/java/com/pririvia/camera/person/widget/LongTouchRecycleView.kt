/*
 * A RecyclerView that passes every touch through a GestureDetector. Once a long press is accepted
 * by the listener, the view takes over the rest of that gesture: moves go to onTouchMove and the
 * final up or cancel goes to onTouchEnd, and none of them reach the list's own scrolling. Single
 * taps are reported through onSingleTap. Events outside a captured long press go to RecyclerView's
 * normal handling, and the capture flag is cleared when the gesture ends.
 */
package com.pririvia.camera.person.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class LongTouchRecycleView : RecyclerView {
    /**
     * True from an accepted long press until that gesture's up or cancel.
     */
    private var isLongTouch = false

    private val gestureDetector =
        GestureDetector(context, object : GestureDetector.OnGestureListener {
            override fun onShowPress(e: MotionEvent?) = Unit
            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                if (listener != null) {
                    if (e == null) {
                        return false
                    }
                    listener!!.onSingleTap(e)
                }
                return true
            }

            // Returning true from onDown keeps the detector tracking the rest of the gesture, so
            // taps and long presses are still detected.
            override fun onDown(e: MotionEvent?): Boolean = true
            override fun onFling(
                e1: MotionEvent?,
                e2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean = false

            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent?,
                distanceX: Float,
                distanceY: Float
            ): Boolean = false

            override fun onLongPress(e: MotionEvent?) {
                if (e == null) {
                    return
                }
                // The listener's return value decides whether the view captures the gesture; with
                // no listener it does not.
                isLongTouch = listener?.onLongPress(e) ?: false
            }

        })

    interface TouchGestureListener {
        fun onLongPress(event: MotionEvent): Boolean
        fun onTouchEnd(event: MotionEvent)
        fun onTouchMove(event: MotionEvent)
        fun onSingleTap(event: MotionEvent)
    }

    private var listener: TouchGestureListener? = null

    fun setListener(listener: TouchGestureListener?) {
        this.listener = listener
    }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(e: MotionEvent?): Boolean {
        if (e == null) {
            return false
        }

        // The detector runs first so that a long press detected on this event is already reflected
        // in isLongTouch below.
        gestureDetector.onTouchEvent(e)

        if (isLongTouch) {
            when (e.action) {
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    listener?.onTouchEnd(e)
                    isLongTouch = false
                }
                MotionEvent.ACTION_MOVE -> {
                    // Both branches return true, so a missing listener only skips the callback.
                    listener?.onTouchMove(e) ?: return true
                }
            }
            return true
        }


        // Without a captured long press, the list scrolls and flings as usual.
        return super.onTouchEvent(e)
    }

    fun release() {
        listener = null
    }
}
