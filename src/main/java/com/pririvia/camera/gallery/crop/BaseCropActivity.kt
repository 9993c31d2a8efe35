/*
 * Shared base for crop pages that, once setup is done, asks for edit permission on the input uris
 * through RequestEditPhotoPermissionActivity and closes the page if the user refuses.
 */
package com.pririvia.camera.gallery.crop

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import ui.toast.FimoToast as AppToast
import com.pririvia.camera.common.app.FimoBaseActivity
import com.pririvia.camera.gallery.R
import com.pririvia.camera.gallery.common.RequestEditPhotoPermissionActivity

//裁剪页基类，进入时按需申请照片编辑权限
abstract class BaseCropActivity : FimoBaseActivity() {

    var hasPermission = false

    override fun onAfterInit(savedInstanceState: Bundle?) {
        super.onAfterInit(savedInstanceState)
        // A missing input list becomes an empty one, so launchEditIfNeeded still runs and decides
        // from the version and preference checks alone.
        val uris = intent.getParcelableArrayListExtra<Uri>("com.pririvia.camera.input.ArrayList")
            ?: arrayListOf<Uri>()
        // True only when no permission page was started.
        hasPermission =
            RequestEditPhotoPermissionActivity.launchEditIfNeeded(this, uris)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        //权限请求结果，未授权则退出
        if (requestCode == RequestEditPhotoPermissionActivity.getRequestCode()) {
            // Any result other than RESULT_OK, including a plain cancel, shows the no-permission
            // toast and closes the crop page.
            if (resultCode != RESULT_OK) {
                AppToast.show(R.string.gallery_crop_fail_by_no_permission)
                finish()
            }
        }
        //重新选择图片后，再次按需申请权限
        if (resultCode == RESULT_OK && requestCode == 68) {
            val uri =
                (data?.getParcelableExtra<Uri>("ext_pick_photo_path"))
                    ?: return
            RequestEditPhotoPermissionActivity.launchEditIfNeeded(
                this,
                arrayListOf(uri)
            )

        }

    }
}
