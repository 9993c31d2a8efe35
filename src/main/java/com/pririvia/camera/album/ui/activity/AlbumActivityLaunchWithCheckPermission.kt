/*
 * Opens the album for a film at an index only after photo permission is granted.
 */
package com.pririvia.camera.album.ui.activity

import androidx.fragment.app.FragmentActivity
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.data.api.bean.Film
import tv.athena.core.axis.Axis

internal suspend fun launchWithCheckPermissionTask(activity: FragmentActivity, film: Film, index: Int) {
    val commonService = Axis.getService(CommonService::class.java) ?: return
    // A null result from the permission request is treated like a refusal, so nothing is opened.
    if (commonService.requirePhotosAsync(activity) == true) {
        AlbumActivity.launch(activity, film, index)
    }
}
