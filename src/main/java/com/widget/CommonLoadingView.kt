/*
 * A full-screen loading overlay that inflates its layout into itself and can be added on top of an
 * Activity's content frame. show and hide switch its visibility and keep isShowing in step.
 */
package com.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

class CommonLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RelativeLayout(context, attrs) {

    private var mIntercept = false
    var isShowing = false
            private set

    init {
        View.inflate(context, R.layout.common_loading_view, this)
        init(mIntercept)
    }

    /**
     * A null Activity is ignored. Otherwise the view is added to the content frame at
     * MATCH_PARENT, so it covers the whole content area.
     */
    fun attachToParent(act: Activity?) {
        if (act == null) {
            return
        }
        act.window.decorView.findViewById<FrameLayout>(android.R.id.content).addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER))
    }

    fun hide() {
        isShowing = false
        visibility = View.GONE
    }

    fun init(intercept: Boolean) {
        mIntercept = true
        // When true, the view consumes taps so they do not reach views beneath it. The init block
        // passes false.
        isClickable = intercept
    }

    fun show() {
        isShowing = true
        visibility = View.VISIBLE
    }
}
