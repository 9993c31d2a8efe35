/*
 * Gives each activity one PermissionDelegate and feeds every system permission result to it, so
 * the callbacks passed to requestPermissions run once the user answers. Also exposes the
 * delegate's settings and dialog helpers and a direct single-permission check.
 */
package com.ui.activity

import androidx.core.content.PermissionChecker
import com.ui.PermissionDelegate

abstract class PermissionBaseActivity : BaseActivity() {
    /**
     * Created on first use; pending requests live only in this instance.
     */
    private val mPermissionDelegate by lazy { PermissionDelegate() }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every result goes to the delegate, which ignores request codes it did not record.
        mPermissionDelegate.dispatchResult(this, requestCode)
    }

    fun openAppSettings() {
        PermissionDelegate.openAppSettings(this)
    }

    fun hasPermission(permission: String): Boolean {
        return PermissionChecker.checkSelfPermission(this, permission) == PermissionChecker.PERMISSION_GRANTED
    }

    fun requestPermissions(permissions: Array<String>, requestCode: Int, grantedCallback: Runnable?, deniedCallback: Runnable?) {
        mPermissionDelegate.requestPermissions(this, permissions, requestCode, grantedCallback, deniedCallback)
    }

    fun showPermissionDialog(content: String) {
        PermissionDelegate.showPermissionDialog(this, content)
    }
}
