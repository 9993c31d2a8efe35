/*
 * Shows a dimmed promotional image dialog as soon as it is constructed, swapping in an alternate
 * image outside Simplified Chinese locales. Tapping the image runs the callback and then
 * dismisses, while the close button only dismisses.
 */
package com.pririvia.camera.common.widget

import android.content.Context
import android.widget.ImageView
import app.camera.util.LocaleHelper
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.common.R

class HolidayActivityDialog(context: Context, onClick: () -> Unit) :
    BaseDialog(context, R.layout.common_may_day_2021_dialog) {

    init {
        setBackgroundAlpha(0.3f)
        if (!LocaleHelper.isSimplifiedChinese()) {
            findViewById<ImageView>(R.id.iv_ads)?.setImageResource(R.mipmap.common_may_day_2021_en)
        }
        findViewById<ImageView>(R.id.iv_ads).setOnClickListener {
            onClick()
            dismiss()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        show()
    }
}
