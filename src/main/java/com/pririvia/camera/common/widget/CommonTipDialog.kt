/*
 * Shows a two-button tip dialog with a caller-supplied title and message. The deny button goes to
 * cancelListener and the grant button to confirmListener, and the dialog dismisses after either.
 */
package com.pririvia.camera.common.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.common.R
import app.camera.util.LocaleHelper

class CommonTipDialog(context: Context, title: String, content: String, confirmListener: View.OnClickListener?, cancelListener: View.OnClickListener?
) : BaseDialog(context, R.layout.common_tip_dialog) {

    init {
        // Outside Chinese locales the message size is set to 13, in sp because that is TextView's
        // default unit for this call.
        if (LocaleHelper.isNotChineseLocale()) {
            rootView.findViewById<TextView>(R.id.message).setTextSize(13f)
        }
        rootView.findViewById<TextView>(R.id.title).text = title
        rootView.findViewById<TextView>(R.id.message).text = content
        rootView.findViewById<View>(R.id.deny).setOnClickListener { onDenyClick(cancelListener, it) }
        rootView.findViewById<View>(R.id.grant).setOnClickListener { onGrantClick(confirmListener, it) }
    }

    /**
     * A null listener still dismisses. A non-null listener runs before the dismiss, and the same
     * order holds for grant.
     */
    private fun onDenyClick(listener: View.OnClickListener?, view: View) {
        listener?.onClick(view)
        dismiss()
    }

    private fun onGrantClick(listener: View.OnClickListener?, view: View) {
        listener?.onClick(view)
        dismiss()
    }
}
