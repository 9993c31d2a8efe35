/*
 * Wraps a FancyButton so that each non-null setText may switch its text to a bundled kadwa font.
 * It uses the same test as FimoButton: a non-Chinese locale, or FontTextChecker.needsCustomFont
 * accepting the text. Exceptions are reported through BuglyHelper.
 */
package com.pririvia.camera.common.widget

import android.content.Context
import android.util.AttributeSet
import com.pririvia.camera.common.R
import app.camera.util.BuglyHelper
import app.camera.util.LocaleHelper
import app.device.FontTextChecker
import mehdi.sakout.fancybuttons.FancyButton

/**
 *    desc   : 自定义
 */
class FimoFancyButton : FancyButton {

    constructor(context: Context) : super(context)

    constructor(context: Context, attr: AttributeSet) : super(context, attr)

    private fun checkTextFont(text: String?, isBold: Boolean?, isItalic: Boolean?) {
        try {
            if (LocaleHelper.isNotChineseLocale() || FontTextChecker.needsCustomFont(text)) {
                // Bold is checked before italic, so a bold-italic face gets kadwa_bold. Italic
                // alone gets kadwa_italic, and the default case also uses kadwa_bold.
                when {
                    isBold == true -> setCustomTextFont(R.font.kadwa_bold)
                    isItalic == true -> setCustomTextFont(R.font.kadwa_italic)
                    else -> setCustomTextFont(R.font.kadwa_bold)
                }
            }
        } catch (e: Exception) {
            BuglyHelper.reportException(e)
        }
    }

    override fun setText(text: String?) {
        super.setText(text)
        // The style is read from the inner TextView's current typeface. A null typeface passes
        // null flags, which select the default branch.
        text?.let { checkTextFont(it, getTextViewObject().typeface?.isBold, getTextViewObject().typeface?.isItalic) }
    }
}
