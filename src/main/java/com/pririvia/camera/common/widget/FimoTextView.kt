/*
 * A TextView that, after each setText, may switch to the bundled kadwa font when
 * LocaleHelper.isNotChineseLocale is true or FontTextChecker.needsCustomFont accepts the text.
 * setTypeface records the style and checkTextFont reads it, so the style in effect when setText
 * runs picks the regular, bold or italic file. Failures are reported through BuglyHelper.
 */
package com.pririvia.camera.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.pririvia.camera.common.R
import app.camera.util.BuglyHelper
import app.camera.util.LocaleHelper
import app.device.FontTextChecker

/**
 * desc   : 自定义
 */
@SuppressLint("AppCompatCustomView")
class FimoTextView : TextView {

    private var textString: String? = null
    private var typefaceStyle: Int = Typeface.NORMAL

    constructor(ctx: Context) : super(ctx)

    constructor(ctx: Context, attr: AttributeSet) : super(ctx, attr)

    constructor(ctx: Context, attr: AttributeSet, defStyleAttr: Int) : super(ctx, attr, defStyleAttr)

    private fun checkTextFont() {
        try {
            if (LocaleHelper.isNotChineseLocale() || FontTextChecker.needsCustomFont(textString)) {
                // Passing typefaceStyle as the style argument keeps the recorded style together
                // with the chosen font file.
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
        // The text is recorded after super.setText, so the font check tests the new text. Null
        // text gives null.
        textString = text?.toString()
        checkTextFont()
    }

    override fun setTypeface(tf: Typeface?) {
        super.setTypeface(tf)
        // Italic takes precedence, so a bold-italic face is stored as ITALIC. A null face is
        // stored as NORMAL.
        typefaceStyle = when {
            tf?.isItalic == true -> Typeface.ITALIC
            tf?.isBold == true -> Typeface.BOLD
            else -> Typeface.NORMAL
        }
    }
}
