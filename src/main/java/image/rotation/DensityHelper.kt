/*
 * Converts dp to rounded pixels by screen density; without context, returns dp truncated.
 */
package image.rotation

import android.content.Context

object DensityHelper {
    fun dpToPx(context: Context?, dp: Float): Int {
        context?.let { return (dp * it.resources.displayMetrics.density + 0.5f).toInt() }
        return dp.toInt()
    }
}
