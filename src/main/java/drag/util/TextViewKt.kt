/*
 * Sets the size in sp only outside Simplified Chinese, leaving it unchanged otherwise.
 */
package drag.util

import android.util.TypedValue
import android.widget.TextView
import app.camera.util.LocaleHelper

fun TextView.setTextSizeCompat(size: Float) {
    if (!LocaleHelper.isSimplifiedChinese())
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
}
