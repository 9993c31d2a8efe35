/*
 * Checks permissions without prompting: if none are denied, granted fires with the full list,
 * otherwise denied fires with only the denied ones.
 */
package tv.athena.util.permissions.request

import android.content.Context
import tv.athena.util.permissions.helper.PermissionHelper

class LPermissionRequest(private val context: Context, val mPermissions: Array<out String>) : BasePermissionRequest<List<String>>() {

    override fun start() {
        val deniedPermissions = PermissionHelper.getDeniedPermissions(context, *mPermissions)
        if (deniedPermissions.isEmpty()) {
            val permissions = mPermissions.toList()
            // An exception from the granted action is caught and turned into a denied callback
            // with the full list.
            try {
                mGranted?.onAction(permissions)
            } catch (e: Exception) {
                mDenied?.onAction(permissions)
            }
        } else {
            mDenied?.onAction(deniedPermissions)
        }
    }

}
