/*
 * Adds a global-layout listener that calls block only once the view has nonzero size. It keeps
 * calling block on later layouts until it returns true, which removes the listener.
 */
package app.camera.util

import android.view.View
import android.view.ViewTreeObserver

inline fun <reified T : View> T.onGlobalLayoutOnce(crossinline block: (T) -> Boolean) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (measuredWidth > 0 && measuredHeight > 0) {
                if (block(this@onGlobalLayoutOnce)) {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        }
    })
}
