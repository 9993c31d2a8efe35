/*
 * Stateless helpers around the Android permission APIs. The denied, rationale and always-denied
 * filters each check a list of permission names against the current grant state, and
 * getPermissionsFragment finds or adds the one headless fragment that runs requests.
 * hasAlwaysDeniedPermission builds on getAlwaysDeniedPermissions, which should only be given
 * permissions already denied after a request, because the system also answers false for a
 * permission that was never asked for.
 */
package tv.athena.util.permissions.helper

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

object PermissionHelper {

    /**
     * Lookups use this tag, so every call with the same fragment manager finds the same instance.
     */
    private const val FRAGMENT_TAG = "tv.athena.util.permissions.PermissionsFragment"

    val MAIN_HANDLER = Handler(Looper.getMainLooper())

    /**
     * The headless fragment that asks for permissions and opens settings screens; it is added once
     * per fragment manager and reused.
     */
    fun getPermissionsFragment(fragmentManager: FragmentManager): PermissionsFragment {
        var fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG) as? PermissionsFragment
        if (fragment == null) {
            fragment = PermissionsFragment()
            // The commit runs now rather than later, so a second call right after finds the
            // fragment by tag instead of adding a duplicate; allowing state loss lets the commit
            // run even after the activity has saved its state.
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss()
        }
        return fragment
    }

    /**
     * Keeps the names whose check is not granted, in input order; an empty vararg gives an empty
     * list.
     */
    fun getDeniedPermissions(context: Context, vararg permissions: String): List<String> {
        return permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Keeps the names for which the system advises showing an explanation before asking again.
     */
    fun getRationalePermissions(activity: Activity, vararg permissions: String): List<String> {
        return permissions.filter { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
    }

    /**
     * Denied permissions the system no longer asks for: only settings can grant them.
     */
    fun getAlwaysDeniedPermissions(activity: Activity, vararg deniedPermissions: String): List<String> {
        return deniedPermissions.filter { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
    }

    fun hasAlwaysDeniedPermission(activity: Activity, vararg deniedPermissions: String): Boolean {
        return getAlwaysDeniedPermissions(activity, *deniedPermissions).isNotEmpty()
    }
}
