package app.loading2

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A span drawn in the link color without an underline.
 * Clicks do nothing unless a subclass overrides [onClick].
 */
open class NoUnderlineSpan : ClickableSpan() {

    override fun onClick(widget: View) {
        // Does nothing by default.
    }

    override fun updateDrawState(ds: TextPaint) {
        // Keeps the link color but drops the underline that ClickableSpan draws by default.
        ds.color = ds.linkColor

        // this effectively removes the underline
        ds.isUnderlineText = false
    }
}
