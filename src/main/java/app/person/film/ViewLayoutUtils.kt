/*
 * Sets a view's size through its layout params and sets its padding, with unspecified padding
 * sides reset to 0.
 */
package app.person.film

import android.view.View
import android.view.ViewGroup

object ViewLayoutUtils {

    fun setSize(view: View, width: Int, height: Int) {
        // Views without params get plain ViewGroup.LayoutParams, while existing params are changed
        // in place and reassigned.
        view.layoutParams = if (view.layoutParams == null) {
            ViewGroup.LayoutParams(width, height)
        } else {
            view.layoutParams.apply {
                this.width = width
                this.height = height
            }
        }
    }

    fun setPadding(view: View, left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
        view.setPadding(left, top, right, bottom)
    }
}
