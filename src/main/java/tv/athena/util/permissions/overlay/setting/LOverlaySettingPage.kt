/*
 * start returns true as soon as one screen opens for a result through the fragment, so the
 * fragment gets requestCode back when the user returns. It returns false only when every attempt
 * threw.
 */
package tv.athena.util.permissions.overlay.setting

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.Fragment
import tv.athena.util.log.ULog
import tv.athena.util.permissions.helper.PhoneManufacturer
import tv.athena.util.permissions.setting.ISettingPage

/**
 * Below API 23 there is no overlay settings screen: the maker's app security screen is tried
 * first where there is one, then the app details screen.
 */
class LOverlaySettingPage(private val fragment: Fragment) : ISettingPage {

    private val TAG = "permissions_LOverlaySettingPage"

    /**
     * Any exception from starting the activity, such as no matching screen, is logged and turned
     * into false so that start can try the next screen.
     */
    private fun startPage(intent: Intent, requestCode: Int): Boolean {
        return try {
            fragment.startActivityForResult(intent, requestCode)
            true
        } catch (e: Exception) {
            ULog.e(TAG, "startPage", e)
            false
        }
    }

    override fun start(requestCode: Int): Boolean {
        val packageName = fragment.requireContext().packageName
        // contains rather than equals, so a maker string that only includes the name still
        // matches.
        if (PhoneManufacturer.MANUFACTURER.contains(PhoneManufacturer.MEIZU)) {
            val intent = Intent("com.meizu.safe.security.SHOW_APPSEC")
            intent.putExtra("packageName", packageName)
            intent.component = ComponentName("com.meizu.safe", "com.meizu.safe.security.AppSecActivity")
            if (startPage(intent, requestCode)) return true
        }
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", packageName, null)
        return startPage(intent, requestCode)
    }
}
