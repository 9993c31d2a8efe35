/*
 * dp2px uses the system display density and adds 0.5 before truncating, so 10 dp at density 2.75
 * gives 27.5 + 0.5 = 28 px.
 */
package tv.athena.util.common

import android.content.res.Resources

/**
 * Size conversions by the screen density.
 */
object SizeUtils {

    @JvmStatic
    fun dp2px(dpValue: Float): Int = (dpValue * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
