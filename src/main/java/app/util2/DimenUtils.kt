/*
 * Converts dp to whole pixels using the context's display density. When the context is null, the
 * dp value is truncated and returned as is.
 */
package app.util2

import android.content.Context

object DimenUtils {

    /**
     * dp转px
     */
    fun dpToPx(context: Context?, dpValue: Float): Int {
        if (context == null) {
            return dpValue.toInt()
        }
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5, which becomes 28.
        return (dpValue * scale + 0.5f).toInt()
    }
}
