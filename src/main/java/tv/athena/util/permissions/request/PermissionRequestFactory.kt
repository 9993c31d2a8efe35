/*
 * Selects the permission request by API level: MPermissionRequest, which prompts through the
 * permissions fragment, from Android M on, and LPermissionRequest, which only checks, below.
 */
package tv.athena.util.permissions.request

import android.os.Build
import androidx.fragment.app.FragmentActivity

object PermissionRequestFactory {

    fun createRequestFactory(activity: FragmentActivity, mPermissions: Array<out String>): IPermissionRequest<List<String>> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MPermissionRequest(activity, mPermissions)
        } else {
            LPermissionRequest(activity, mPermissions)
        }
    }

}
