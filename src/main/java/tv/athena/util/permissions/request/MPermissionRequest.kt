/*
 * Runs a runtime permission request on Android M and later. start records the still-denied
 * permissions and fires granted at once when there are none. Otherwise it requests them directly,
 * or first shows a rationale when some need one; the rationale continues through execute or ends
 * through cancel. The fragment's answer is dispatched on the main handler.
 */
package tv.athena.util.permissions.request

import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import tv.athena.util.permissions.helper.PermissionHelper

class MPermissionRequest(private val fragmentActivity: FragmentActivity, private val mPermissions: Array<out String>) :
        BasePermissionRequest<List<String>>(), IRequestExecutor, IPermissionRequestListener {

    /**
     * Set by start; execute and cancel dereference it with !!, so start must run first.
     */
    private var mDeniedPermissions: Array<out String>? = null

    override fun start() {
        val deniedPermissions = PermissionHelper.getDeniedPermissions(fragmentActivity, *mPermissions)
        mDeniedPermissions = deniedPermissions.toTypedArray()
        if (mDeniedPermissions.isNullOrEmpty()) {
            mGranted?.onAction(mPermissions.toList())
        } else {
            val rationalePermissions = PermissionHelper.getRationalePermissions(fragmentActivity, *mDeniedPermissions!!)
            if (rationalePermissions.isEmpty()) {
                execute()
            } else {
                // The rationale gets only the permissions that need explaining, but execute later
                // requests all the denied ones.
                getRationale().showRationale(fragmentActivity, rationalePermissions, this)
            }
        }
    }

    override fun execute() {
        val permissionsFragment = PermissionHelper.getPermissionsFragment(fragmentActivity.supportFragmentManager)
        permissionsFragment.requestPermissions(mDeniedPermissions!!, this)
    }

    override fun cancel() {
        mDenied?.onAction(mDeniedPermissions!!.toList())
    }

    override fun onRequestPermissionsResult(permissions: Array<out String>, grantResults: IntArray) {
        //延迟 100ms 后再分发结果
        PermissionHelper.MAIN_HANDLER.postDelayed({
            dispatchResult(permissions, grantResults)
        }, 100)
    }

    /**
     * Example: permissions [A, B] with results [GRANTED, DENIED] give deniedList [B], so denied
     * fires with [B]. With no denials, granted fires with the permissions the fragment returned.
     */
    private fun dispatchResult(permissions: Array<out String>, grantResults: IntArray) {
        val deniedList = mutableListOf<String>()
        (0 until grantResults.size).forEach {
            if (grantResults[it] == PackageManager.PERMISSION_DENIED) {
                deniedList += permissions[it]
            }
        }

        if (deniedList.isEmpty()) {
            mGranted?.onAction(permissions.toList())
        } else {
            mDenied?.onAction(deniedList)
        }
    }


}
