/*
 * Sets a skin resource as the background, or clears the background and hides the view when the id
 * is not above SkinRes.NONE.value.
 */
package app.camera.skin

import android.view.View
import com.pririvia.camera.camera.util.cameraSkin.SkinRes

fun View.setBackgroundOrHide(resId: Int, hideWhenNone: Boolean = true) {
    if (resId > SkinRes.NONE.value) {
        setBackgroundResource(resId)
        if (hideWhenNone) visibility = View.VISIBLE
    } else {
        background = null
        visibility = View.GONE
    }
}
