/*
 * Opens a screen where the user can grant overlay permission, so the result comes back to the
 * given fragment under the caller's request code. Each private helper builds one intent for this
 * package and launches it. A launch exception is logged and becomes false, so start can chain the
 * helpers with || and stop at the first screen that opens.
 */
package tv.athena.util.permissions.overlay.setting

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import tv.athena.util.log.ULog
import tv.athena.util.permissions.helper.PhoneManufacturer
import tv.athena.util.permissions.setting.ISettingPage

class MOverlaySettingPage(mFragment: Fragment) : ISettingPage {

    private val TAG = "permissions_MOverlaySettingPage"

    val fragment: Fragment = mFragment
    /**
     * Throws at construction if the fragment has no context, such as when it is not attached.
     */
    val context: Context = fragment.context!!

    /**
     * Opens a vendor security activity by explicit component, passing the package name as an
     * extra.
     */
    private fun meiZuSetting(requestCode: Int): Boolean {
        val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
        intent.putExtra("packageName", context.packageName)
        intent.component = ComponentName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity")
        try {
            fragment.startActivityForResult(intent, requestCode)
            return true
        } catch (e: Exception) {
            ULog.e(TAG, "meiZuSetitng", e)
            return false
        }
    }

    private fun defaultSetting(requestCode: Int): Boolean {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
        intent.data = Uri.fromParts("package", context.packageName, null)
        try {
            fragment.startActivityForResult(intent, requestCode)
            return true
        } catch (e: Exception) {
            ULog.e(TAG, "defaultSetting", e)
            return false
        }
    }

    private fun appDetailsSetting(requestCode: Int): Boolean {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", context.packageName, null)
        try {
            fragment.startActivityForResult(intent, requestCode)
            return true
        } catch (e: Exception) {
            ULog.e(TAG, "appDetailsSetting", e)
            return false
        }
    }

    override fun start(requestCode: Int): Boolean {
        // Example: the manufacturer string contains PhoneManufacturer.MEIZU but the vendor
        // activity cannot be started. Then the standard overlay settings screen is tried, then the
        // app details page. start returns false only if all of them fail.
        return if (PhoneManufacturer.MANUFACTURER.contains(PhoneManufacturer.MEIZU)) {
            meiZuSetting(requestCode) || defaultSetting(requestCode) || appDetailsSetting(requestCode)
        } else {
            defaultSetting(requestCode) || appDetailsSetting(requestCode)
        }
    }
}
