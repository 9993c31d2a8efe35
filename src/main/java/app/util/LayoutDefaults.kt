/*
 * Reads Resources.getSystem() display metrics, which need no context, and returns the pixel sizes
 * as floats.
 */
package app.util

import android.content.res.Resources

/**
 * Sizes for a view that has neither layout nor measured size yet: the screen's.
 */
object LayoutDefaults {
    fun defaultWidth(): Float = Resources.getSystem().displayMetrics.widthPixels.toFloat()
    fun defaultHeight(): Float = Resources.getSystem().displayMetrics.heightPixels.toFloat()
}
