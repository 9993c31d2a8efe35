package app.view.visibility

import android.view.View

/**
 * Only the exact string "true" shows the view; null, empty or any other value hides it with GONE,
 * so it takes no layout space.
 */
fun View.applyVisibility(flag: String?, forceEnable: Boolean = true) {
    // Re-enable a disabled view when asked to, whether it ends up shown or not
    if (!isEnabled && forceEnable) isEnabled = true
    visibility = if (flag == "true") View.VISIBLE else View.GONE
}
