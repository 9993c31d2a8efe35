/*
 * Runs Android runtime permission requests through a transparent helper activity and reports the
 * outcome through a LiveData. requestPermissions finds the permission groups that still have a
 * denied permission. If there are none, or the device is below Marshmallow, it posts true at once;
 * otherwise it starts this activity with the ordinals of those groups. The activity requests one
 * group per system dialog and folds every grant result into allGranted. After the last group it
 * posts true, or shows a settings dialog for a denied group whose rationale flag is off, or posts
 * null. requestPermissionAsync turns the LiveData into a suspend call, and the static
 * resultLiveData links the companion to whichever activity instance is running, so only the most
 * recent request receives a result.
 */
package com.pririvia.camera.common.util.permission

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.pririvia.camera.common.R
import com.pririvia.camera.common.api.bean.PermissionRequestType
import app.device.AppPreferences
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PermissionDelegate : AppCompatActivity() {

    companion object {

        private const val TAG = "PermissionDelegate"

        private const val REQUEST_CODE = 223

        /**
         * Holds the LiveData from the most recent requestPermissions call; finishWithResult posts
         * to it and then clears it, so one activity run delivers at most one value through this
         * reference.
         */
        private var resultLiveData: MutableLiveData<Boolean>? = null

        private const val EXTRA_PERMISSIONS = "ext_permissions"

        private fun isPreMarshmallow(): Boolean {
            return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        }

        private fun startPermissionActivity(activity: Activity, permissions: ArrayList<PermissionRequestType>) {
            val intent = Intent(activity, PermissionDelegate::class.java)
            // Groups travel as enum ordinals in an IntArray extra and onCreate maps them back with
            // values(), so both sides depend on the same enum order.
            val array = permissions.map { it.ordinal }.toIntArray()
            intent.putExtra(EXTRA_PERMISSIONS, array)
            activity.startActivity(intent)
            // Zero animations make the helper activity appear and vanish without a visible
            // transition.
            activity.overridePendingTransition(0, 0)
        }

        /**
         * The returned LiveData gets true when nothing is missing and false when something is
         * missing and ignoreShown is set; otherwise the activity later posts true, false from the
         * settings dialog, or null.
         */
        fun requestPermissions(activity: Activity, permissionTypes: Array<PermissionRequestType>, ignoreShown: Boolean = false):
                MutableLiveData<Boolean> {
            val liveData = MutableLiveData<Boolean>()
            resultLiveData = liveData
            if (isPreMarshmallow()) {
                liveData.postValue(true)
            } else {
                val requestList = ArrayList<PermissionRequestType>()
                // A group is added once, as soon as any one of its permissions is denied; for
                // example, a group with two permissions where only the second is denied is added
                // after checking the second and is never added twice.
                permissionTypes.forEach { permissionType ->
                    for (string in permissionType.permissions) {
                        if (activity.checkSelfPermission(string)
                            == PackageManager.PERMISSION_DENIED
                        ) {
                            requestList.add(permissionType)
                            break
                        }
                    }
                }
                if (requestList.isEmpty()) {
                    liveData.postValue(true)
                } else {
                    if (ignoreShown) {
                        liveData.postValue(false)
                    } else {
                        startPermissionActivity(activity, requestList)
                    }
                }
            }
            return liveData
        }

        suspend fun requestPermissionAsync(
            activity: Activity,
            permissionTypes: Array<PermissionRequestType>,
            ignoreShown: Boolean = false,
        ): Boolean? {
            // The coroutine resumes with the first value the LiveData delivers, which may be null.
            return suspendCoroutine { continuation ->
                var isDelivered = false
                val liveData = requestPermissions(
                    activity,
                    permissionTypes,
                    ignoreShown
                )
                // observeForever is used because no lifecycle owner is at hand; the observer
                // removes itself on the first value.
                liveData.observeForever(object : Observer<Boolean?> {
                    override fun onChanged(t: Boolean?) {
                        // The flag keeps the continuation from being resumed twice, which would
                        // throw IllegalStateException.
                        if (isDelivered) return
                        isDelivered = true
                        liveData.removeObserver(this)
                        continuation.resume(t)
                    }
                })
            }
        }
    }
    // 需要申请的权限集合
    private var requestTypes: List<PermissionRequestType>? = null

    // 当前正在申请的权限类型的位置
    private var currentIndex = 0

    /**
     * Logical AND of every grant result across all groups; a single denial anywhere keeps it false
     * for the rest of this run.
     */
    private var allGranted = true
    /**
     * Pending delayed tips update; a new updateTips call cancels it before doing anything else.
     */
    private var tipsJob: Job? = null

    private var permissionDialog: PermissionDialog? = null
    @RequiresApi(Build.VERSION_CODES.M)
    private fun showRationaleIfNeeded(): Boolean {
        requestTypes?.let {
            for (item in it) {
                val permissions = item.permissions
                for (permission in permissions) {
                    if (!shouldShowRequestPermissionRationale(permission)
                        && checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED
                    ) {
                        showPermissionDialog(item)
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * postValue hands the value to the main thread whatever thread calls this, and clearing the
     * reference keeps later calls from posting to the same LiveData.
     */
    private fun finishWithResult(result: Boolean?) {
        // 结果返回注意线程问题
        resultLiveData?.let {
            it.postValue(result)
            resultLiveData = null
        }
        finish()
        permissionDialog?.let { dialog ->
            dialog.dismiss()
            permissionDialog = null
        }
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.common_permission_delegate)
        AppPreferences.instance.setPermissionDelegateShown(false)

        val permissions = intent?.getIntArrayExtra(EXTRA_PERMISSIONS)
        // A missing or empty extra has nothing to ask for, so the run ends with true.
        if (isPreMarshmallow() || permissions == null || permissions.isEmpty()) {
            resultLiveData?.postValue(true)
            finishWithResult(true)
            return
        }
        requestTypes = permissions.map { PermissionRequestType.values()[it] }.toList()
        requestNextPermission()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun requestNextPermission() {
        // currentIndex is post-incremented, so each group is requested exactly once;
        // onRequestPermissionsResult re-enters here until the list is used up.
        if (currentIndex < requestTypes!!.size) {
            val currentRequest = requestTypes!![currentIndex++]
            ActivityCompat.requestPermissions(this, currentRequest.permissions.toList().toTypedArray(), REQUEST_CODE)
            updateTips(currentRequest)
        } else {
            updateTips()
            if (allGranted) {
                finishWithResult(true)
            } else {
                // If the dialog is shown, the activity stays until one of its buttons calls
                // finishWithResult(false); otherwise the result is null, which is distinct from
                // that false.
                if (showRationaleIfNeeded()) return
                finishWithResult(null)
            }
        }
    }

    @SuppressLint("NewApi")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, from an interrupted or cancelled request, counts as denied.
        allGranted = allGranted && grantResults.isNotEmpty()
        // For example, results [GRANTED, DENIED] leave allGranted false, and a later all-granted
        // group cannot restore it.
        grantResults.forEach {
            allGranted = allGranted && (it == PackageManager.PERMISSION_GRANTED)
        }
        requestNextPermission()
    }

    fun onCleanup() {
        // nothing
    }

    /**
     * Types without a case here, such as MICROPHONE, leave the subtitle empty and end the run with
     * false straight away instead of showing a dialog.
     */
    private fun showPermissionDialog(item: PermissionRequestType) {
        var tipsTitle = ""
        var tipsSubTitle = ""
        when (item) {
            PermissionRequestType.CAMERA -> {
                tipsTitle = getString(R.string.common_enable_camera)
                tipsSubTitle = getString(R.string.common_enable_camera_tips)
            }
            PermissionRequestType.STORAGE_P,
            PermissionRequestType.STORAGE -> {
                tipsTitle = getString(R.string.common_enable_photo)
                tipsSubTitle = getString(R.string.common_enable_photo_tips)
            }
            PermissionRequestType.LOCATION -> {
                tipsTitle = getString(R.string.common_permission_title_location)
                tipsSubTitle = getString(R.string.common_permission_sub_title_location)
            }
            else -> {
                tipsTitle = ""
            }
        }
        if (TextUtils.isEmpty(tipsSubTitle)) {
            finishWithResult(false)
        } else {
            // The dialog is built once and reused if this runs again.
            if (permissionDialog == null) {
                permissionDialog = PermissionDialog(this, tipsTitle, tipsSubTitle).apply {
                    // Both buttons end the run with false; the positive button's dialog handler
                    // also opens the app settings.
                    addPositiveListener { v -> onPositiveClicked(v) }
                    addNegativeListener { v -> onNegativeClicked(v) }
                }
            }
            permissionDialog?.show()
        }
    }

    private fun onPositiveClicked(v: View) {
        finishWithResult(false)
    }

    private fun onNegativeClicked(v: View) {
        finishWithResult(false)
    }
    private fun updateTips(request: PermissionRequestType? = null) {
        tipsJob?.cancel()
        tipsJob = null
        if (request != null) {
            // Tips wait 300 ms; if the system dialog returns sooner, the next updateTips cancels
            // this job and the tips for that group never appear.
            tipsJob = lifecycleScope.launch {
                delay(300L)
                var tipsTitle: Int? = null
                var tipsSubTitle: Int? = null
                when (request) {
                    PermissionRequestType.MICROPHONE -> {
                        tipsTitle = R.string.common_permission_title_microphone
                        tipsSubTitle = R.string.common_permission_sub_title_microphone
                    }
                    PermissionRequestType.CAMERA -> {
                        tipsTitle = R.string.common_enable_camera
                        tipsSubTitle = R.string.common_enable_camera_tips
                    }
                    PermissionRequestType.STORAGE_P,
                    PermissionRequestType.STORAGE -> {
                        tipsTitle = R.string.common_enable_photo
                        tipsSubTitle = R.string.common_enable_photo_tips
                    }
                    PermissionRequestType.LOCATION -> {
                        tipsTitle = R.string.common_permission_title_location
                        tipsSubTitle = R.string.common_permission_sub_title_location
                    }
                    else -> tipsTitle = null
                }
                if (tipsTitle != null) {
                    val tvTipsTitle = findViewById<TextView>(R.id.tv_title)
                    tvTipsTitle?.text = getString(tipsTitle)
                }
                if (tipsSubTitle != null) {
                    val tvTipsSubTitle = findViewById<TextView>(R.id.tv_sub_title)
                    tvTipsSubTitle?.text = getString(tipsSubTitle)
                }
                // 延时体哈，检测当前协程是否被取消，如果被取消就不要入界面
                if (!isActive) return@launch
                // The panel is shown only when both strings resolved; a type that falls into the
                // else case hides it.
                if (tipsSubTitle != null && tipsTitle != null) {
                    findViewById<LinearLayout?>(R.id.layout_permission_tips)?.let {
                        it.visibility = View.VISIBLE
                    }
                } else {
                    findViewById<LinearLayout?>(R.id.layout_permission_tips)?.let {
                        it.visibility = View.GONE
                    }
                }
            }
        } else {
            // With no current request, as after the last group, the tips panel is hidden.
            findViewById<LinearLayout?>(R.id.layout_permission_tips)?.let {
                it.visibility = View.GONE
            }
        }
    }
}
