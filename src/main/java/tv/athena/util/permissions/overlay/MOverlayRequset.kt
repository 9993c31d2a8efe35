/*
 * On Android M and later, overlay access needs both a successful probe dialog and the
 * system-alert-window app op being MODE_ALLOWED for this uid and package.
 */
package tv.athena.util.permissions.overlay

import android.annotation.TargetApi
import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.os.Process
import androidx.fragment.app.FragmentActivity

class MOverlayRequset(private val fragmentActivity: FragmentActivity) : BaseOverlayRequest(fragmentActivity) {

    @get:TargetApi(Build.VERSION_CODES.KITKAT)
    private val appOpsManager: AppOpsManager
        get() = fragmentActivity.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager

    private fun canDrawOverlays(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        return appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), fragmentActivity.packageName) == AppOpsManager.MODE_ALLOWED
    }

    override fun testOverlay(): Boolean {
        // If the dialog probe fails, && skips the app op query.
        return tryDisplayDialog(fragmentActivity) && canDrawOverlays()
    }

}
