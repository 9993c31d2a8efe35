/*
 * Opens the app details settings screen through the shared headless fragment, so the user's return
 * reaches that fragment's onActivityResult and from there the stored callback.
 */
package tv.athena.util.permissions.setting

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import tv.athena.util.log.ULog
import tv.athena.util.permissions.helper.PermissionHelper

class SettingRequest(private val fragmentActivity: FragmentActivity) : ISettingRequest {

    private val TAG = "permissions_SettingRequest"

    /**
     * Stays null until onComeback is called; start passes it as it is, so with no callback the
     * return is not reported.
     */
    private var mCallback: IRequestSettingCallback? = null

    override fun onComeback(callback: IRequestSettingCallback): ISettingRequest {
        mCallback = callback
        return this
    }

    override fun start() {
        val fragment = PermissionHelper.getPermissionsFragment(fragmentActivity.supportFragmentManager)
        fragment.startSettingPage(object : ISettingPage {
            override fun start(requestCode: Int): Boolean {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", fragmentActivity.packageName, null)
                return try {
                    // Started from the fragment, not the activity, so the result reaches the
                    // fragment under the code it chose.
                    fragment.startActivityForResult(intent, requestCode)
                    true
                } catch (e: Exception) {
                    // A failure to open is logged and reported as false, which makes the fragment
                    // run the callback at once.
                    ULog.e(TAG, "start", e)
                    false
                }
            }
        }, mCallback)
    }
}
