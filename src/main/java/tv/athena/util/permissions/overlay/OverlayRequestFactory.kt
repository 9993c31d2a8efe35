/*
 * Picks the overlay request by API level: MOverlayRequset from Android M (API 23) on,
 * LOverlayRequset below.
 */
package tv.athena.util.permissions.overlay

import android.os.Build
import androidx.fragment.app.FragmentActivity
import tv.athena.util.permissions.request.IPermissionRequest

object OverlayRequestFactory {

    fun createOverlayRequest(activity: FragmentActivity): IPermissionRequest<Unit> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MOverlayRequset(activity)
        } else {
            LOverlayRequset(activity)
        }
    }

}
