/*
 * ViewPager whose swiping can be switched off: when it is disabled, touch events are neither
 * intercepted nor handled, which leaves them to the child views.
 */
package com.pririvia.camera.album.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import app.camera.util.BuglyHelper

class AlbumViewPager : ViewPager {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    private var isCanScroll = true

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Failures inside ViewPager's touch handling are reported through BuglyHelper, and the
        // event is then treated as unhandled instead of crashing.
        try {
            return isCanScroll && super.onInterceptTouchEvent(ev)
        } catch (e: Exception) {
            BuglyHelper.reportException(e)
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        try {
            return isCanScroll && super.onTouchEvent(ev)
        } catch (e: Exception) {
            BuglyHelper.reportException(e)
        }
        return false
    }

    fun setIsCanScroll(canScroll: Boolean) {
        isCanScroll = canScroll
    }

}
