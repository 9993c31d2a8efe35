/*
 * Chooses the overlay settings page for the permission fragment by API level: MOverlaySettingPage
 * from Android M on, LOverlaySettingPage below.
 */
package tv.athena.util.permissions.overlay.setting

import android.os.Build
import androidx.fragment.app.Fragment
import tv.athena.util.permissions.setting.ISettingPage

object OverlaySettingPageFactory {

    fun createOverlaySettingPage(permissionFragment: Fragment): ISettingPage {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MOverlaySettingPage(permissionFragment)
        } else {
            LOverlaySettingPage(permissionFragment)
        }
    }

}
