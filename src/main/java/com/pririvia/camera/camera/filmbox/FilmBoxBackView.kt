/*
 * Inflates the layout resource returned by DeviceAdapter.getFilmBoxBackLayout() into this
 * FrameLayout; all three constructors call init.
 */
package com.pririvia.camera.camera.filmbox

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.pririvia.camera.camera.util.DeviceAdapter

class FilmBoxBackView : FrameLayout {

    private lateinit var mContext: Context

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        mContext = context
        // Passing this as root attaches the inflated views as children, and DeviceAdapter picks
        // the layout when the view is constructed.
        LayoutInflater.from(context).inflate(DeviceAdapter.getFilmBoxBackLayout(), this)
    }
}
