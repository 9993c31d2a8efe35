/*
 * Asks the user-center service for a purchase with option 8 on behalf of the web page and returns
 * its result, or null when no such service is registered.
 */
package com.pririvia.camera.web.widget

import androidx.fragment.app.FragmentActivity
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.bean.PurchaseResult
import tv.athena.core.axis.Axis

suspend fun JSSDKImpl.purchaseFilmResult(callbackId: String): PurchaseResult? {
    val userCenterService = Axis.getService(UserCenterService::class.java) ?: return null
    val activity = context as FragmentActivity
    return userCenterService.purchaseWithResult(activity, callbackId, 8)
}
