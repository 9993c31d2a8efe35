/*
 * Asks for Android runtime permissions and runs a granted or denied callback for each request once
 * the result is known. A caller goes through requestPermissions or requestPermissionsForFragment,
 * which either runs the granted callback at once or records the callbacks under the request code
 * and starts the system prompt. When the host receives the system result it must call
 * dispatchResult with the same request code, which takes the record out and checks the current
 * permission state. The companion builds the settings-screen intent and a dialog that leads the
 * user there.
 */
package com.ui

import android.app.Activity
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
import com.ui.component4.R
import kotlin.jvm.JvmStatic

class PermissionDelegate {
    /**
     * Holds the full permission array from the request and the two callbacks; either callback may
     * be null, in which case that outcome does nothing.
     */
    inner class PermissionRequest(
        var permissions: Array<String>,
        var grantedCallback: Runnable?,
        var deniedCallback: Runnable?,
    )

    /**
     * Pending requests keyed by request code; putting a second request under a code that is still
     * pending replaces the first, whose callbacks then never run.
     */
    private val permissionMap by lazy {
        SparseArray<PermissionRequest>(3)
    }

    // The granted callback runs only when every requested permission is now held.
    fun dispatchResult(context: Context, requestCode: Int) {
        // A request code with no pending record, such as one already dispatched, is ignored.
        val permissionRequest = permissionMap[requestCode] ?: return
        // Removed before either callback runs, so each recorded request is answered at most once.
        permissionMap.remove(requestCode)
        val originalPermissions = permissionRequest.permissions
        // Rechecks the live permission state instead of reading the system's grant results; for a
        // request of [CAMERA, RECORD_AUDIO] with only CAMERA held, this keeps [CAMERA], which
        // differs from the original, so the denied callback runs.
        val actualPermissions = originalPermissions
            .filter { PermissionChecker.checkSelfPermission(context, it) == PermissionChecker.PERMISSION_GRANTED }
            .toTypedArray()
        if (!actualPermissions.contentEquals(originalPermissions)) {
            permissionRequest.deniedCallback?.run()
        } else {
            permissionRequest.grantedCallback?.run()
        }
    }

    fun requestPermissions(
        activity: Activity,
        permissions: Array<String>,
        requestCode: Int,
        grantedCallback: Runnable?,
        deniedCallback: Runnable?
    ) {
        // Below API 23 permissions are granted at install time, so there is nothing to ask for.
        if (Build.VERSION.SDK_INT < 23) {
            grantedCallback?.run()
            return
        }
        val notGranted = permissions.filter { PermissionChecker.checkSelfPermission(activity, it) != PermissionChecker.PERMISSION_GRANTED }
        if (notGranted.isEmpty()) {
            grantedCallback?.run()
            return
        }
        // The whole requested array is stored and asked for again, not just the missing ones, so
        // dispatchResult compares against everything the caller wanted.
        permissionMap.put(requestCode, PermissionRequest(permissions, grantedCallback, deniedCallback))
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    fun requestPermissionsForFragment(
        fragment: Fragment,
        permissions: Array<String>,
        requestCode: Int,
        grantedCallback: Runnable?,
        deniedCallback: Runnable?
    ) {
        if (Build.VERSION.SDK_INT < 23) {
            grantedCallback?.run()
            return
        }
        // With no context the method returns without running either callback.
        val context = fragment.context ?: return
        val notGranted = permissions.filter { PermissionChecker.checkSelfPermission(context, it) != PermissionChecker.PERMISSION_GRANTED }
        if (notGranted.isEmpty()) {
            grantedCallback?.run()
            return
        }
        permissionMap.put(requestCode, PermissionRequest(permissions, grantedCallback, deniedCallback))
        fragment.requestPermissions(permissions, requestCode)
    }

    companion object {
        private fun createSettingsIntent(context: Context): Intent {
            return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                // Needed because the context may not be an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                data = Uri.fromParts("package", context.packageName, null)
            }
        }

        @JvmStatic
        fun openAppSettings(context: Context) {
            try {
                // Failures, for example no activity able to handle the intent, are printed and
                // swallowed, so the caller gets no signal.
                context.startActivity(createSettingsIntent(context))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun showPermissionDialog(activity: Activity, content: String) {
            AlertDialog.Builder(activity)
                .setMessage(content)
                .setPositiveButton(
                    activity.getString(R.string.base_goto_settings),
                    DialogInterface.OnClickListener { _, _ -> openAppSettings(activity) }
                )
                .setNegativeButton(activity.getString(R.string.cancel), null)
                .show()
        }
    }
}
