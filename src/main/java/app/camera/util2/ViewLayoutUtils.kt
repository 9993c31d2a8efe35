/*
 * Adjusts a view's layout size, margins and padding in place, reassigning layoutParams so the view
 * requests a new layout.
 */
package app.camera.util2

import android.view.View
import android.view.ViewGroup

object ViewLayoutUtils {
    fun setSize(view:View, width:Int, height:Int) {
        val layoutParams =
            if (view.layoutParams == null) {
                ViewGroup.LayoutParams(width, height)
            } else {
                view.layoutParams.width = width
                view.layoutParams.height = height
                view.layoutParams
            }
        view.layoutParams = layoutParams
    }

    /**
     * A value of -1 means keep the current side, so setMargins(view, top = 16) changes only the
     * top. Views whose params are null or are not MarginLayoutParams are left as they are.
     */
    fun setMargins(view: View, left: Int = -1, top: Int = -1, right: Int = -1, bottom: Int = -1) {
        val margin = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        margin.setMargins(
            if (left == -1) margin.leftMargin else left,
            if (top == -1) margin.topMargin else top,
            if (right == -1) margin.rightMargin else right,
            if (bottom == -1) margin.bottomMargin else bottom
        )
        view.layoutParams = margin
    }

    fun setPadding(view: View, left: Int = -1, top: Int = -1, right: Int = -1, bottom: Int = -1) {
        view.setPadding(
            if (left == -1) view.paddingLeft else left,
            if (top == -1) view.paddingTop else top,
            if (right == -1) view.paddingRight else right,
            if (bottom == -1) view.paddingBottom else bottom
        )
    }
}
