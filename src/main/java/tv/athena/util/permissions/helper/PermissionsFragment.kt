/*
 * Each request takes a code from one counter and parks its listener or callback in a map under
 * that code. The system's result for that code removes the entry and calls it, so each listener
 * runs at most once. Permission requests and settings screens share the counter, so their codes
 * stay distinct until it wraps.
 */
package tv.athena.util.permissions.helper

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import tv.athena.util.permissions.overlay.setting.OverlaySettingPageFactory
import tv.athena.util.permissions.request.IPermissionRequestListener
import tv.athena.util.permissions.setting.IRequestSettingCallback
import tv.athena.util.permissions.setting.ISettingPage

/**
 * Headless fragment: runtime permission requests and settings screens report back to it, and it
 * hands each result to the listener of its request code.
 */
class PermissionsFragment : Fragment() {

    private var nextRequestCode = 1
    private val permissionListeners = mutableMapOf<Int, IPermissionRequestListener>()
    private val settingCallbacks = mutableMapOf<Int, IRequestSettingCallback>()

    private fun newRequestCode(): Int {
        val code = nextRequestCode
        // Codes cycle through 1..0xFFFF: after 65535 is handed out the next code is 1. This keeps
        // codes positive and within the lower 16 bits that fragment request codes may use.
        nextRequestCode = if (code >= 0xFFFF) 1 else code + 1
        return code
    }

    fun requestPermissions(permissions: Array<out String>, listener: IPermissionRequestListener) {
        val requestCode = newRequestCode()
        permissionListeners[requestCode] = listener
        // Copies the names into a fresh array for the Fragment's own requestPermissions overload,
        // with the stored code.
        requestPermissions(arrayOf(*permissions), requestCode)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // remove gives null for an unknown code, so a stray or repeated result is ignored.
        permissionListeners.remove(requestCode)?.onRequestPermissionsResult(permissions, grantResults)
    }

    fun requestOverlayPermission(activity: FragmentActivity, callback: IRequestSettingCallback) {
        startSettingPage(OverlaySettingPageFactory.createOverlaySettingPage(this), callback)
    }

    /**
     * Opens the page; the callback runs when the user comes back, or at once if no screen opened.
     */
    fun startSettingPage(page: ISettingPage, callback: IRequestSettingCallback?) {
        val requestCode = newRequestCode()
        if (page.start(requestCode)) {
            // With no callback nothing is stored, and the later result for this code is dropped.
            callback?.let { settingCallbacks[requestCode] = it }
        } else {
            callback?.onFromSettingReturn()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        settingCallbacks.remove(requestCode)?.onFromSettingReturn()
    }
}
