/*
 * A Button that turns off all-caps and, after each setText, may switch to the bundled kadwa font
 * in the style of its last recorded typeface. The switch happens when
 * LocaleHelper.isNotChineseLocale is true or FontTextChecker.needsCustomFont accepts the text. Any
 * exception along the way is reported through BuglyHelper instead of being thrown.
 */
package com.pririvia.camera.common.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.Button
import androidx.core.content.res.ResourcesCompat
import com.pririvia.camera.common.R
import app.camera.util.BuglyHelper
import app.camera.util.LocaleHelper
import app.device.FontTextChecker

/**
 *    desc   : 自定义
 */
class FimoButton : Button {
    private var textString: String? = null
    /**
     * setTypeface records this style, and checkTextFont uses it to pick the bold, italic or
     * regular kadwa file.
     */
    private var typefaceStyle: Int = Typeface.NORMAL

    constructor(ctx: Context) : super(ctx) {
        isAllCaps = false
    }

    constructor(ctx: Context, attr: AttributeSet) : super(ctx, attr) {
        isAllCaps = false
    }

    constructor(ctx: Context, attr: AttributeSet, defStyleAttr: Int) : super(ctx, attr, defStyleAttr) {
        isAllCaps = false
    }

    private fun checkTextFont() {
        try {
            if (LocaleHelper.isNotChineseLocale() || FontTextChecker.needsCustomFont(textString)) {
                // BOLD maps to kadwa_bold and ITALIC to kadwa_italic. Anything else gets
                // kadwa_regular. The recorded style is passed along as the style argument.
                setTypeface(when (typefaceStyle) {
                    Typeface.BOLD -> {
                        ResourcesCompat.getFont(context, R.font.kadwa_bold, TypedValue(), Typeface.BOLD, null)
                    }
                    Typeface.ITALIC -> {
                        ResourcesCompat.getFont(context, R.font.kadwa_italic, TypedValue(), Typeface.ITALIC, null)
                    }
                    else -> {
                        ResourcesCompat.getFont(context, R.font.kadwa_regular)
                    }
                }, typefaceStyle)
            }
        } catch (e: Exception) {
            BuglyHelper.reportException(e)
        }
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(text, type)
        // The text is stored after super.setText, so the font check tests the new text. Null text
        // stores null.
        textString = text?.toString()
        checkTextFont()
    }

    override fun setTypeface(tf: Typeface?) {
        super.setTypeface(tf)
        // Italic is checked first, so a bold-italic face is recorded as ITALIC. A null face is
        // recorded as NORMAL.
        typefaceStyle = when {
            tf?.isItalic == true -> Typeface.ITALIC
            tf?.isBold == true -> Typeface.BOLD
            else -> Typeface.NORMAL
        }
    }

}
