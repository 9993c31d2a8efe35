// Stand-in for me.jessyan:autosize (not served): AutoSizeUtils with the members this app calls.
package me.jessyan.autosize.utils

import android.content.Context
import android.util.TypedValue

object AutoSizeUtils {

    /** dp to px with the context's (possibly adapted) density, rounded. */
    @JvmStatic
    fun dp2px(context: Context, value: Float): Int =
        (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics) + 0.5f).toInt()

    /** sp to px with the context's (possibly adapted) scaled density, rounded. */
    @JvmStatic
    fun sp2px(context: Context, value: Float): Int =
        (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.resources.displayMetrics) + 0.5f).toInt()
}
