/*
 * Builds the same dimmed promotional dialog as the holiday one, from the same layout, but routes
 * the clicks through private handlers. It shows itself from the constructor, and a
 * non-Simplified-Chinese locale swaps in the alternate image.
 */
package com.pririvia.camera.common.widget

import android.content.Context
import android.view.View
import android.widget.ImageView
import app.camera.util.LocaleHelper
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.common.R

class MayDay2021Dialog(context: Context, onClick: () -> Unit) :
    BaseDialog(context, R.layout.common_may_day_2021_dialog) {

    init {
        setBackgroundAlpha(0.3f)
        if (!LocaleHelper.isSimplifiedChinese()) {
            findViewById<ImageView>(R.id.iv_ads)?.setImageResource(R.mipmap.common_may_day_2021_en)
        }
        findViewById<ImageView>(R.id.iv_ads).setOnClickListener { onAdsClick(onClick, this, it) }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { onCloseClick(this, it) }
        show()
    }

    /**
     * Runs the caller's action before dismissing, so the action still sees the dialog as showing.
     */
    private fun onAdsClick(onClick: () -> Unit, dialog: MayDay2021Dialog, view: View) {
        onClick()
        dialog.dismiss()
    }

    private fun onCloseClick(dialog: MayDay2021Dialog, view: View) {
        dialog.dismiss()
    }
}
