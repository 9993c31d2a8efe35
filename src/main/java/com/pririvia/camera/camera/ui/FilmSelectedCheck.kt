/*
 * Sends a film tap from the film box down one of two paths. Films whose tip is not the VIP type go
 * straight to the fragment's selection. VIP films start a subscription purchase, and a
 * FilmSelectedResult built from the fragment, bean and view receives its outcome.
 */
package com.pririvia.camera.camera.ui

import android.view.View
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.good.api.bean.Good
import com.pririvia.camera.usecenter.api.UserCenterService
import tv.athena.core.axis.Axis

internal suspend fun checkFilmSelected(fragment: FilmBoxFragment, bean: FilmPhotoBean, view: View) {
    // Only VIP films open the subscription page; the rest are selected directly
    if (bean.film?.tip != Good.State.VIP.type) {
        // A null film gives a null tip, which never equals the VIP type, so it is selected
        // directly as well.
        fragment.realFilmSelected(bean, view)
        return
    }
    try {
        LogUtils.i("在试用到期页点击订阅 VIP 按钮")
        val userCenterService = Axis.getService(UserCenterService::class.java)
        // If either the service or its subscription manager is missing, the function returns
        // without selecting the film.
        val subscriptionManager = userCenterService?.subscriptionManager ?: return
        // Exceptions here, including requireActivity on a detached fragment, are caught below and
        // only logged.
        val result = subscriptionManager.subscribePay(
            fragment.requireActivity(),
            1,
            true,
            FilmSelectedResult(fragment, bean, view)
        )
    } catch (e: Exception) {
        LogUtils.d("订阅失败", e)
    }
}
