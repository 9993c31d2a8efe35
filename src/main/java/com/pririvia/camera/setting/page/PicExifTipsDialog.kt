/*
 * A centred dialog that closes on back, on a tap outside it, or on its single button.
 */
package com.pririvia.camera.setting.page

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.setting.R

/**
 * Tells what the picture-info setting does; the button closes it.
 */
class PicExifTipsDialog(context: Context) :
    BaseDialog(context, R.layout.setting_pic_exif_tips_dialog) {

    init {
        setGravity(Gravity.CENTER)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
    }

    override fun inflateLayout(layoutId: Int) {
        super.inflateLayout(layoutId)
        // The button is looked up only after super.inflateLayout has inflated the layout, so the
        // view is there to find.
        findViewById<TextView>(R.id.pic_exif_ok).setOnClickListener { dismiss() }
    }
}
