/*
 * Asks for runtime permissions from an activity or fragment, later runs a granted or denied
 * callback, and can send the user to a settings screen. requestPermissions and
 * requestPermissionsFromFragment store a PermissionRequest under the request code in a lazily
 * built SparseArray, but only when some permission is missing. onRequestPermissionsResult must
 * then be called with the same code; it takes the entry out and checks each permission again. The
 * companion builds the settings intents and a dialog whose buttons open settings or finish the
 * activity. PermissionSettingsJumper picks a vendor permission editor by manufacturer and falls
 * back to the generic app details screen.
 */
package com.pririvia.camera.base.permission

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.SparseArray
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import androidx.fragment.app.Fragment
import app.camera.util.BuglyHelper
import com.pririvia.camera.base.R

/**
 * Permission controller.
 *
 * @property [permissionMap] Permissions request map.
 */
class PermissionDelegate {
    // constant
    companion object {
        const val PERMISSION_REQUEST_CODE = 1
        const val SETTINGS_REQUEST_CODE = 2

        // Methods
        private fun buildAppSettingsIntent(context: Context): Intent {
            val intent = Intent()
            // FLAG_ACTIVITY_NEW_TASK lets this intent be started from a non-activity Context, such
            // as the application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // On API 9 and above this opens the system app details screen through a "package:" URI
            // for this app; the else branch covers API 8 and below with the older settings
            // activity and its package-name extra.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", context.packageName, null)
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.action = Intent.ACTION_VIEW
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails")
                intent.putExtra("com.android.settings.ApplicationPkgName", context.packageName)
            }

            return intent
        }

        /**
         * Cancel in the settings dialog finishes the activity that showed it; the dialog and
         * button index are ignored.
         */
        private fun onCancelClick(activity: Activity, di: DialogInterface, i: Int) {
            activity.finish()
        }

        private fun onGoToSettingsClick(activity: Activity, di: DialogInterface, i: Int) {
            openAppSettings(activity)
        }

        /**
         * Tries two editor activities in turn, and each failure to start one falls through to the
         * next; the last step is the generic app details screen, which has no further catch.
         */
        private fun openMiuiSettings(context: Context) {
            try {
                var intent = Intent()
                intent.action = "miui.intent.action.APP_PERM_EDITOR"
                intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
                intent.putExtra("extra_pkgname", context.packageName)
                context.startActivity(intent)
            } catch (e: Exception) {
                try {
                    var intent = Intent()
                    intent.action = "miui.intent.action.APP_PERM_EDITOR"
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity")
                    intent.putExtra("extra_pkgname", context.packageName)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    context.startActivity(buildAppSettingsIntent(context))
                }
            }
        }

        /**
         * Opens the vendor security screen for this package; if that throws, BuglyHelper reports
         * the exception and the generic app details screen opens instead.
         */
        private fun openMeizuSettings(context: Context) {
            try {
                val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.putExtra("packageName", context.packageName)
                context.startActivity(intent)
            } catch (e: Exception) {
                BuglyHelper.reportException(e)
                context.startActivity(buildAppSettingsIntent(context))
            }
        }

        /**
         * Same fallback as above, but this screen is reached by an explicit component and gets no
         * package extra.
         */
        private fun openHuaweiSettings(context: Context) {
            try {
                val intent = Intent()
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                val comp = ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity")
                intent.component = comp
                context.startActivity(intent)
            } catch (e: Exception) {
                BuglyHelper.reportException(e)
                context.startActivity(buildAppSettingsIntent(context))
            }
        }

        /**************************************************************************************/

        @JvmStatic
        fun openAppSettings(context: Context) {
            // This always opens the generic details screen, never a vendor editor;
            // showSettingsDialog reaches settings through this method.
            context.startActivity(buildAppSettingsIntent(context))
        }

        /**
         * The positive button opens app settings and the negative one finishes the activity, so
         * choosing Cancel ends the screen.
         */
        fun showSettingsDialog(activity: Activity, content: String) {
            AlertDialog.Builder(activity)
                .setMessage(content)
                .setPositiveButton(R.string.base_go_to_set) { di, i -> onGoToSettingsClick(activity, di, i) }
                .setNegativeButton(R.string.cancel) { di, i -> onCancelClick(activity, di, i) }
                .show()
        }
    }

    /**
     * Settings screen and toast used by the base activity and fragments; the settings screen is
     * the vendor's permission editor where one is known.
     */
    object PermissionSettingsJumper {
        fun openPermissionSettings(context: Context) {
            // Matching uses the lowercased manufacturer string, so letter case does not matter;
            // any other manufacturer gets the generic screen.
            when (Build.MANUFACTURER.lowercase()) {
                "xiaomi" -> openMiuiSettings(context)
                "meizu" -> openMeizuSettings(context)
                "huawei" -> openHuaweiSettings(context)
                else -> openAppSettings(context)
            }
        }

        fun showToast(context: Context, content: String) {
            android.widget.Toast.makeText(context, content, android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    // Members
    private val permissionMap = lazy { SparseArray<PermissionRequest>(3) }

    /**************************************************************************************/

    private inline fun getPermissionMap(): SparseArray<PermissionRequest> {
        // The first call builds the map with an initial capacity of 3, and later calls reuse it.
        return permissionMap.value
    }

    /**
     * Codes with no pending entry, such as a second delivery for the same code, are ignored.
     */
    fun onRequestPermissionsResult(
        context: Context,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        val request = getPermissionMap().get(requestCode)
            ?: return
        // The entry is removed before the callbacks run, so each stored request fires at most
        // once.
        getPermissionMap().remove(requestCode)

        // The outcome comes from asking PermissionChecker about each permission again, not from
        // the grantResults passed in.
        val grantedPermissions = request.permission.filter { permission ->
            PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED
        }

        // filter keeps order, so the arrays match only when every requested permission is granted;
        // for example, [CAMERA, RECORD_AUDIO] with only CAMERA granted gives [CAMERA], which
        // differs, so onDenied runs.
        if (request.permission.contentEquals(grantedPermissions.toTypedArray())) {
            request.onGranted?.run()
        } else {
            request.onDenied?.run()
        }
    }

    fun requestPermissions(
        activity: Activity,
        permission: Array<out String>,
        requestCode: Int,
        onGranted: Runnable?,
        onDenied: Runnable?
    ) {
        // Below API 23 permissions are granted at install, so onGranted runs at once and nothing
        // is stored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onGranted?.run()
            return
        }

        var neededRequest = false

        // The loop stops at the first missing permission but requests the whole array; a pending
        // request under the same code is replaced.
        for (perm in permission) {
            if (PermissionChecker.checkSelfPermission(activity, perm) != PermissionChecker.PERMISSION_GRANTED) {
                getPermissionMap().put(requestCode, PermissionRequest(permission, onGranted, onDenied))
                ActivityCompat.requestPermissions(activity, permission, requestCode)
                neededRequest = true
                break
            }
        }

        // When every permission is already granted, onGranted runs synchronously and no entry is
        // stored.
        if (!neededRequest) {
            onGranted?.run()
        }
    }

    /**
     * Same flow, but the result arrives through the fragment, and the caller must pass it on to
     * onRequestPermissionsResult.
     */
    fun requestPermissionsFromFragment(
        fragment: Fragment,
        permission: Array<out String>,
        requestCode: Int,
        onGranted: Runnable?,
        onDenied: Runnable?
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onGranted?.run()
            return
        }

        // A fragment with no context returns without running either callback.
        val context = fragment.context
            ?: return

        var neededRequest = false

        for (perm in permission) {
            if (PermissionChecker.checkSelfPermission(context, perm) != PermissionChecker.PERMISSION_GRANTED) {
                getPermissionMap().put(requestCode, PermissionRequest(permission, onGranted, onDenied))
                fragment.requestPermissions(permission, requestCode)
                neededRequest = true
                break
            }
        }

        if (!neededRequest) {
            onGranted?.run()
        }
    }

    /**************************************************************************************/

    inner class PermissionRequest(
        var permission: Array<out String>,
        var onGranted: Runnable?,
        var onDenied: Runnable?
    )
}
