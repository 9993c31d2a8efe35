/*
 * Acts as an invisible go-between that asks the user, through MediaStore.createWriteRequest, to
 * allow edits to a list of photo uris. A caller invokes launchEditIfNeeded, which either reports
 * that no request is needed or starts this page for a result under activityRequestCode. onCreate
 * reads the uri list and opens the system dialog under writeRequestCode, and onActivityResult
 * turns the dialog's answer into this page's own result before closing without animation. The two
 * request codes must stay distinct, since the first comes back to the caller and the second only
 * to this page.
 */
package com.pririvia.camera.gallery.common

import android.annotation.TargetApi
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build.VERSION_CODES
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import app.device.AppPreferences
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.app.RuntimeContext

/**
 * 请求照片编辑权限的中转页
 *
 * 通过 MediaStore.createWriteRequest 让用户授权修改传入的 uri，
 * 用户同意后以 RESULT_OK 返回
 **/
class RequestEditPhotoPermissionActivity : AppCompatActivity() {

    companion object {

        // createWriteRequest 使用的 requestCode
        private const val writeRequestCode = 0x334B

        // 启动本页面时使用的 requestCode
        private const val activityRequestCode = 0x334C

        fun getRequestCode(): Int {
            return activityRequestCode
        }

        // 传递照片 uri 列表的 extra key
        fun getExtraKey(): String {
            return extraSelectPhotoUrisKey
        }

        private const val extraSelectPhotoUrisKey = "key_select_photo_uris"

        // 需要申请权限时启动本页面，返回 true 表示无需申请
        fun launchEditIfNeeded(
            activity: FragmentActivity,
            selectPhotoUris: ArrayList<Uri>
        ): Boolean {
            // A request is made only on versions above Android 10 when
            // AppPreferences.isCanGetPhotoExif is set; otherwise the method starts nothing and
            // returns true.
            val needWritePermission: Boolean =
                RuntimeContext.isAboveAndroid10() &&
                        AppPreferences.instance.isCanGetPhotoExif
            if (needWritePermission) {
                val intent = Intent(activity, RequestEditPhotoPermissionActivity::class.java)
                intent.putExtra(extraSelectPhotoUrisKey, selectPhotoUris)
                activity.startActivityForResult(intent, activityRequestCode)
                // Zero transition ids on both sides keep the hand-off invisible, matching
                // finishWithoutAnimation on the way out.
                activity.overridePendingTransition(0, 0)
            }
            return !needWritePermission
        }
    }

    private var selectPhotoUris: ArrayList<Uri>? = null

    private fun finishWithoutAnimation() {
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val imageUri = intent.getParcelableArrayListExtra<Uri>(extraSelectPhotoUrisKey)
        // A missing or empty list closes the page at once with no result set, which the caller
        // receives as the default RESULT_CANCELED.
        if (imageUri == null || imageUri.isEmpty()) {
            finishWithoutAnimation()//取消
        } else {
            this.selectPhotoUris = imageUri
            requestWritePermission(imageUri)
        }

    }

    @TargetApi(VERSION_CODES.R)
    private fun requestWritePermission(selectWriteUris: List<Uri>) {
        // The version check is repeated because createWriteRequest exists only from API 30, the
        // level named in @TargetApi.
        if (RuntimeContext.isAboveAndroid10() && selectWriteUris.isNotEmpty()) {
            val pi: PendingIntent = MediaStore.createWriteRequest(contentResolver, selectWriteUris)
            startIntentSenderForResult(pi.intentSender, writeRequestCode, null, 0, 0, 0);
        } else {
            LogUtils.d("向用户请求照片权限无效，请求的照片数量 : ${selectWriteUris.size},Android 版本是否高于 Android 10？" + RuntimeContext.isAboveAndroid10());
            finishWithoutAnimation();
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == writeRequestCode) {
            if (resultCode == RESULT_OK) {
                // The launch intent, with its uri list, is handed back as the data; a denied
                // dialog sets nothing, so the caller sees a cancel.
                setResult(RESULT_OK, intent)
            }
            finishWithoutAnimation()
        }
    }

}
