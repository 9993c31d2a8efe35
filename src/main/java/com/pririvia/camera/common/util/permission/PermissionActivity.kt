/*
 * Runs runtime permission requests through a separate activity with no transition animation, and
 * reports the outcome through LiveData. The companion request functions first work out which
 * permissions for a PermissionType are still denied. If none are, or the device is below Android
 * 6.0, they post true without starting anything; otherwise startPermissionActivity stores a fresh
 * shared LiveData and launches this activity with the type and the pending list. onCreate either
 * shows PicturePermissionDialog or calls requestPermissions. The dialog buttons or
 * onRequestPermissionsResult then call finishWithResult, which posts to that shared LiveData and
 * clears it. Starting a second request before the first finishes replaces the field, so the first
 * caller's LiveData receives no value.
 */
package com.pririvia.camera.common.util.permission

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import app.device.AppPreferences
import app.camera.core.helper.device.permission.PermissionUtil
import app.camera.util.BuglyHelper
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.api.bean.PermissionType

@Deprecated("Deprecated since version 3.11.4")
class PermissionActivity : AppCompatActivity() {

    companion object {
        /**
         * The single link between a caller and the running activity: set by
         * startPermissionActivity, then posted to and nulled by finishWithResult.
         */
        private var resultLiveData: MutableLiveData<Boolean>? = null
        /**
         * These flags live in the companion, so they last for the whole process and are only ever
         * set to false. The first camera or storage launch asks the system, and every later launch
         * of that kind shows the dialog instead.
         */
        private var firstCameraRequest = true
        private var firstStorageRequest = true

        /**
         * Intent extra keys written by startPermissionActivity and read back in onCreate.
         */
        const val KEY_PENDING_PERMISSIONS = "key_pending_permissions"
        const val KEY_PERMISSION_TYPE = "key_permission_type"

        /**
         * 获取当前未授权权限
         */
        @RequiresApi(Build.VERSION_CODES.M)
        private fun getUngrantedPermissions(activity: FragmentActivity, type: PermissionType): ArrayList<String> {
            // Builds the candidate list from the type, then keeps only the entries that
            // checkSelfPermission reports as denied. For example, CAMERA with every camera
            // permission granted returns an empty list, which callers treat as success.
            val ungrantedPermissions: ArrayList<String> = ArrayList()
            val permissions: ArrayList<String> = ArrayList()
            when (type) {
                PermissionType.CAMERA -> {
                    permissions.addAll(PermissionUtil.getCameraPermissionList())
                }
                PermissionType.LOCATION -> {
                    permissions.addAll(PermissionUtil.getLocationPermissionList())
                }
                PermissionType.WRITE, PermissionType.SHARE, PermissionType.FEEDBACK -> {
                    permissions.addAll(PermissionUtil.getRuntimePermissions())
                }
                // IMPORTANT and the else branch build the same list: camera permissions plus the
                // runtime list.
                PermissionType.IMPORTANT -> {
                    permissions.addAll(PermissionUtil.getCameraPermissionList())
                    permissions.addAll(PermissionUtil.getRuntimePermissions())
                }
                else -> {
                    permissions.addAll(PermissionUtil.getCameraPermissionList())
                    permissions.addAll(PermissionUtil.getRuntimePermissions())
                }
            }
            for (permission in permissions) {
                if (PackageManager.PERMISSION_DENIED == activity.checkSelfPermission(permission)) {
                    ungrantedPermissions.add(permission)
                }
            }
            return ungrantedPermissions
        }

        /**
         * 请求相机权限
         */
        fun requestCameraPermission(activity: FragmentActivity, justRequest: Boolean = false): MutableLiveData<Boolean> {
            // The result is delivered with postValue, so observers get it asynchronously rather
            // than inside this call. With justRequest, a missing permission only posts false and
            // no prompt is shown.
            var result = MutableLiveData<Boolean>()
            if (isPreMarshmallow()) {
                result.postValue(true)
                return result
            }

            val ungrantedPermissions = getUngrantedPermissions(activity, PermissionType.CAMERA)
            if (ungrantedPermissions.isEmpty()) {
                result.postValue(true)
                return result
            }

            if (justRequest) {
                result.postValue(false)
            } else {
                // The local LiveData is discarded here in favour of the shared one that
                // finishWithResult will post to.
                result = startPermissionActivity(activity, PermissionType.CAMERA, ungrantedPermissions)
            }

            return result
        }

        /**
         * 请求相机和存储权限
         */
        fun requestImportantPermissions(activity: FragmentActivity): MutableLiveData<Boolean> {
            // Has no justRequest option: it always launches the activity when anything is still
            // denied.
            var result = MutableLiveData<Boolean>()
            if (isPreMarshmallow()) {
                result.postValue(true)
                return result
            }

            val ungrantedPermissions = getUngrantedPermissions(activity, PermissionType.IMPORTANT)
            if (ungrantedPermissions.isEmpty()) {
                result.postValue(true)
                return result
            }

            result = startPermissionActivity(activity, PermissionType.IMPORTANT, ungrantedPermissions)

            return result
        }

        /**
         * 请求位置权限
         */
        fun requestLocationPermission(activity: FragmentActivity, justRequest: Boolean = false): MutableLiveData<Boolean> {
            // Same flow as requestCameraPermission, using the location permission list.
            var result = MutableLiveData<Boolean>()
            if (isPreMarshmallow()) {
                result.postValue(true)
                return result
            }

            val ungrantedPermissions = getUngrantedPermissions(activity, PermissionType.LOCATION)
            if (ungrantedPermissions.isEmpty()) {
                result.postValue(true)
                return result
            }

            if (justRequest) {
                result.postValue(false)
            } else {
                result = startPermissionActivity(activity, PermissionType.LOCATION, ungrantedPermissions)
            }

            return result
        }

        /**
         * 请求指定类型权限，默认请求存储权限
         */
        fun requestPermission(activity: FragmentActivity, justRequest: Boolean = false, permissionType: PermissionType = PermissionType.WRITE): MutableLiveData<Boolean> {
            // With the default WRITE type, the pending list is
            // PermissionUtil.getRuntimePermissions().
            var result = MutableLiveData<Boolean>()
            if (isPreMarshmallow()) {
                result.postValue(true)
                return result
            }

            val ungrantedPermissions = getUngrantedPermissions(activity, permissionType)
            if (ungrantedPermissions.isEmpty()) {
                result.postValue(true)
                return result
            }

            if (justRequest) {
                result.postValue(false)
            } else {
                result = startPermissionActivity(activity, permissionType, ungrantedPermissions)
            }

            return result
        }

        /**
         * Below API 23 there is no runtime permission model, so every request function treats this
         * case as granted.
         */
        fun isPreMarshmallow(): Boolean {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        }

        fun startPermissionActivity(
            activity: FragmentActivity,
            permission: PermissionType,
            pendingPermissions: ArrayList<String>
        ): MutableLiveData<Boolean> {

            // Replaces any earlier LiveData, so only the most recent caller can receive a result.
            resultLiveData = MutableLiveData()
            val intent = Intent(activity, PermissionActivity::class.java)
            // The enum is stored as a Serializable extra and read back with getSerializableExtra
            // in onCreate.
            intent.putExtra(KEY_PERMISSION_TYPE, permission)
            intent.putExtra(KEY_PENDING_PERMISSIONS, pendingPermissions)
            // The type's ordinal is used as the request code. The caller's onActivityResult sees
            // RESULT_OK only when finishWithResult(true) ran.
            activity.startActivityForResult(intent, permission.ordinal)
            activity.overridePendingTransition(0, 0)
            return resultLiveData!!
        }
    }

    /**
     * Posts once and then clears the shared field, so later calls do not reach an old observer. On
     * failure no result is set, so the caller gets the default RESULT_CANCELED.
     */
    private fun finishWithResult(success: Boolean = false) {
        resultLiveData?.postValue(success)
        resultLiveData = null
        if (success) {
            setResult(Activity.RESULT_OK)
        }
        finish()
        overridePendingTransition(0, 0)
    }

    protected open fun onPermissionRequestEnd() {

    }

    private var permissionType: PermissionType? = null
    /**
     * Kept so that onDestroy can dismiss it. It is created at most once per activity instance.
     */
    private var dialog: PicturePermissionDialog? = null

    private fun isStoragePermissionType(): Boolean {
        return permissionType == PermissionType.WRITE
                || permissionType == PermissionType.FEEDBACK
                || permissionType == PermissionType.SHARE
    }

    /**
     * Both buttons finish with the default false, so a launch that shows the dialog always reports
     * failure.
     */
    private fun showPermissionDialog(type: PermissionType) {
        if (null == dialog) {
            dialog = PicturePermissionDialog(this, type).apply {
                this.addPositiveListener { finishWithResult() }
                this.addNegativeListener { finishWithResult() }
            }
        }
        dialog?.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppPreferences.instance.setPermissionDelegateShown(false)
        // A missing type skips the whole request block and ends in the finishWithResult(true) call
        // at the bottom.
        permissionType = intent.getSerializableExtra(KEY_PERMISSION_TYPE) as PermissionType?
        val permissions = intent.getStringArrayListExtra(KEY_PENDING_PERMISSIONS) ?: ArrayList<String>()
        LogUtils.i("开始请求权限: $permissionType, permissions: $permissions")
        val permissionType = this.permissionType
        if (permissionType != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // IMPORTANT and ALL never show the dialog and use up both first-request flags.
            // LOCATION never shows it. CAMERA and the storage types show it only after their first
            // request in this process, and any other type always shows it. For example, a second
            // CAMERA launch finds firstCameraRequest false and shows the dialog.
            val shouldShowDialog = when (permissionType) {
                PermissionType.IMPORTANT, PermissionType.ALL -> {
                    firstCameraRequest = false
                    firstStorageRequest = false
                    false
                }
                PermissionType.LOCATION -> {
                    // 位置权限请求拒绝情况下，弹窗不提示手动开启位置权限
                    false
                }
                PermissionType.CAMERA -> {
                    if (firstCameraRequest) {
                        firstCameraRequest = false
                        false
                    } else {
                        true
                    }
                }
                PermissionType.WRITE,
                PermissionType.SHARE,
                PermissionType.FEEDBACK -> {
                    if (firstStorageRequest) {
                        firstStorageRequest = false
                        false
                    } else {
                        true
                    }
                }
                else -> true
            }
            // The dialog path returns without a system request, so the result comes only from a
            // dialog button.
            if (shouldShowDialog) {
                LogUtils.i("之前请求过对应权限，弹窗提示用户手动开启对应权限: $permissionType")
                showPermissionDialog(permissionType)
                return
            }
            // Storage requests also ask for location while the isNeedLocationPermission preference
            // is set. onRequestPermissionsResult clears that preference after a partial denial.
            if (permissionType == PermissionType.WRITE
                || permissionType == PermissionType.SHARE
                || permissionType == PermissionType.FEEDBACK
            ) {
                if (AppPreferences.instance.isNeedLocationPermission) {
                    // 如果有存储权限，也需要位置信息权限的情况，增加位置信息权限请求
                    permissions.addAll(PermissionUtil.getLocationPermissionList())
                }
            }
            // Checks each permission again, because the list may now include the added location
            // permissions.
            val requestPermissions = ArrayList<String>()
            for (permission in permissions) {
                if (PackageManager.PERMISSION_GRANTED != checkSelfPermission(permission)) {
                    requestPermissions.add(permission)
                }
            }
            // Nothing is left to ask for, so the activity reports success without a prompt.
            if (requestPermissions.isEmpty()) {
                finishWithResult(true)
                return
            }
            LogUtils.i("请求权限: $requestPermissions")
            ActivityCompat.requestPermissions(
                this,
                requestPermissions.toTypedArray<String>(),
                permissionType.ordinal
            )
            return
        }
        // Reached below Android 6.0 and also when the type extra was missing.
        LogUtils.i("版本低于 6.0，默认有权限")
        finishWithResult(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissed so the dialog does not outlive the activity.
        dialog?.dismiss()
        dialog = null
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Starts as false for an empty grantResults array and true otherwise.
        var result = grantResults.isNotEmpty()
        // Any single denial makes the overall result false; an empty grantResults array, from an
        // interrupted request, counts as denied.
        for (grantResult in grantResults) {
            if (PackageManager.PERMISSION_DENIED == grantResult) {
                result = false
                break
            }
        }
        // For storage types, only the WRITE_EXTERNAL_STORAGE grant decides the final result. If
        // that permission is not in the request, indexOf gives -1, the array access throws, and
        // the exception is reported and counted as false. For example, storage granted and
        // location denied gives result false and a grant value of true.
        if (isStoragePermissionType()) {
            val locationPermissionResult = try {
                grantResults[permissions.indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)] == PackageManager.PERMISSION_GRANTED
            } catch (e: Exception) {
                BuglyHelper.reportException(e)
                false
            }
            // The two values differ only when write storage was granted but some other requested
            // permission was denied. Future storage requests then stop adding location
            // permissions.
            if (result != locationPermissionResult) {
                LogUtils.d("已拒绝地理位置权限请求，后续不再发起该权限请求")
                AppPreferences.instance.isNeedLocationPermission = false
            }
            result = locationPermissionResult
        }

        // Posts the result to the caller's LiveData and closes the activity.
        finishWithResult(result)
    }
}
