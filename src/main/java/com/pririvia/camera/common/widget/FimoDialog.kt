/*
 * Builds a bottom-anchored dialog with a title, an optional content line and two text buttons. The
 * constructor sets the window gravity, the animation and a 220dp height, and it binds the four
 * views, so every lateinit field is set before any public method can run. setContent restyles the
 * title, shows the content and grows the height. setPositive and setNegative each set a label and
 * a handler and make their button visible.
 */
package com.pririvia.camera.common.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.common.R
import app.camera.util.ScreenUtils

/**
 *    desc   : 自定义
 *
 */
class FimoDialog : BaseDialog {

    private lateinit var mTitle: TextView
    private lateinit var mContent: TextView
    private lateinit var mPositive: TextView
    private lateinit var mNegative: TextView

    constructor(context: Context) : this(context, R.layout.common_fimo_dialog)

    constructor(ctx: Context, layoutId: Int) : super(ctx, layoutId) {
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.setWindowAnimations(R.style.common_dialog_window_anim)
        }
        setSize(-1, ScreenUtils.dpToPx(220f))

        // The views are bound only once, here, so every later method assumes the layout has title,
        // content, positive and negative views.
        mTitle = rootView.findViewById(R.id.title)
        mContent = rootView.findViewById(R.id.content)
        mPositive = rootView.findViewById(R.id.positive)
        mNegative = rootView.findViewById(R.id.negative)
    }

    private fun onNegativeClick(
        listener: View.OnClickListener?,
        view: View?
    ) {
        // Without a listener the click only dismisses. With one, the dialog stays open and the
        // listener must close it; the listener receives mNegative, not the clicked view argument.
        if (listener == null) {
            dismiss()
        } else {
            listener.onClick(mNegative)
        }
    }

    private fun onPositiveClick(
        listener: View.OnClickListener?,
        view: View?
    ) {
        // The same rule applies here: no listener means dismiss, and a given listener receives
        // mPositive and leaves the dialog open.
        if (listener == null) {
            dismiss()
        } else {
            listener.onClick(mPositive)
        }
    }

    /**
     * Removes both handlers. The buttons stay visible but do not react until setPositive or
     * setNegative is called again.
     */
    fun clear() {
        mPositive.setOnClickListener(null)
        mNegative.setOnClickListener(null)
    }

    fun setContent(msg: String) {
        mTitle.setTextColor(
            ResourcesCompat.getColor(
                context.resources,
                R.color.common_btn_positive,
                null
            )
        )
        mTitle.textSize = 18f
        // The title's top margin changes to the content-spacing dimension, and the layout params
        // are reassigned so the change is applied.
        val layoutParams = mTitle.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = context.resources
            .getDimensionPixelOffset(R.dimen.common_dialog_fimo_margin_title_with_content)
        mTitle.layoutParams = layoutParams
        mContent.visibility = View.VISIBLE
        mContent.text = msg
        // Height grows from 220dp to 235dp to make room for the content line.
        setSize(-1, ScreenUtils.dpToPx(235f))
    }

    fun setNegative(@StringRes stringId: Int, listener: View.OnClickListener?) {
        mNegative.setText(stringId)
        mNegative.setOnClickListener { onNegativeClick(listener, it) }
        mNegative.visibility = View.VISIBLE
    }

    fun setPositive(@StringRes stringId: Int, listener: View.OnClickListener?) {
        mPositive.setText(stringId)
        mPositive.setOnClickListener { onPositiveClick(listener, it) }
        mPositive.visibility = View.VISIBLE
    }

    fun setTitle(msg: String) {
        mTitle.text = msg
    }

}
