/*
 * Below Android M, overlay access is judged only by whether the probe dialog can be shown.
 */
package tv.athena.util.permissions.overlay

import androidx.fragment.app.FragmentActivity

class LOverlayRequset(private val fragmentActivity: FragmentActivity) : BaseOverlayRequest(fragmentActivity) {

    override fun testOverlay(): Boolean {
        return tryDisplayDialog(fragmentActivity)
    }

}
