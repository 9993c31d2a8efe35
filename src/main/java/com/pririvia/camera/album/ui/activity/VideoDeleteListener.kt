/*
 * Reacts to the result of deleting video tasks in the album. Choose mode is left either way, and
 * on success the video fragment is also refreshed, the result logged and a confirmation toast
 * shown.
 */
package com.pririvia.camera.album.ui.activity

import ui.toast.FimoToast as ToastHelper
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.album.R
import com.pririvia.flutter.api.listener.IVideoTasksDeleteListener

class VideoDeleteListener(val activity: AlbumActivity) : IVideoTasksDeleteListener {

    override fun onTaskDelete(success: Boolean) {
        if (success) {
            refreshVideoFragment(activity)
            exitChooseModeFor(activity)
            LogUtils.i("视频导入：删除视频成功")
            ToastHelper.show(activity, R.string.album_delete_success)
        } else {
            exitChooseModeFor(activity)
        }
    }
}
