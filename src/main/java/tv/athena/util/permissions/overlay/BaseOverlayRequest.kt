/*
 * Checks whether the app may show overlay windows and, if not, leads the user to grant it. start
 * asks the subclass's testOverlay and fires the granted action on success. Otherwise it hands this
 * request, as executor, to the rationale, which goes on with execute or stops with cancel. execute
 * asks the shared permissions fragment to request overlay access, with this as its settings
 * callback. On return from settings, the check is repeated after 100 ms on the main handler.
 */
package tv.athena.util.permissions.overlay

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import tv.athena.util.R
import tv.athena.util.log.ULog
import tv.athena.util.permissions.helper.Action
import tv.athena.util.permissions.helper.IRationale
import tv.athena.util.permissions.helper.PermissionHelper
import tv.athena.util.permissions.request.BasePermissionRequest
import tv.athena.util.permissions.request.IRequestExecutor
import tv.athena.util.permissions.setting.IRequestSettingCallback

abstract class BaseOverlayRequest(private val fragmentActivity: FragmentActivity) :
        BasePermissionRequest<Unit>(),
        IRequestExecutor,
        IRequestSettingCallback {

    private val TAG = "permissions_BaseOverlayRequest"

    override fun execute() {
        PermissionHelper.getPermissionsFragment(fragmentActivity.supportFragmentManager)
                .requestOverlayPermission(fragmentActivity, this)
    }

    override fun onFromSettingReturn() {
        PermissionHelper.MAIN_HANDLER.postDelayed({
            if (testOverlay()) {
                mGranted?.onAction(Unit)
            } else {
                mDenied?.onAction(Unit)
            }
        }, 100)
    }

    abstract fun testOverlay(): Boolean

    override fun cancel() {
        mDenied?.onAction(Unit)
    }

    override fun start() {
        if (testOverlay()) {
            mGranted?.onAction(Unit)
        } else {
            mRationale?.let {
                it.showRationale(fragmentActivity, Unit, this)
            }
            // Without a rationale the request is denied at once; getRationale's default is not
            // used here.
            if (mRationale == null) mDenied?.onAction(Unit)
        }
    }

    /**
     * Probes overlay access by showing a dialog of overlay window type. A show exception is logged
     * and yields false, and the finally block dismisses any dialog that did appear.
     */
    fun tryDisplayDialog(context: Context): Boolean {
        val dialog = Dialog(context, R.style.Permission_Dialog)
        val windowType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
        dialog.window!!.setType(windowType)
        try {
            dialog.show()
        } catch (e: Exception) {
            ULog.e(TAG, "tryDisplayDialog ", e)
            return false
        } finally {
            if (dialog.isShowing)
                dialog.dismiss()
        }
        return true
    }

}
