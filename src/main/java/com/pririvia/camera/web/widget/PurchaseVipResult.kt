/*
 * Opens a subscription payment with option 10 from the web page and answers the callback id. The
 * answer is "1" once the payment call returns, whatever its status, even when no service is
 * registered and the result is null. It is an empty string if the call throws.
 */
package com.pririvia.camera.web.widget

import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.bean.PurchaseResult
import tv.athena.core.axis.Axis

suspend fun JSSDKImpl.purchaseVipResult(callbackId: String) {
    try {
        var result: PurchaseResult? = null
        LogUtils.i("抽奖弹出订阅页面")
        val userCenterService = Axis.getService(UserCenterService::class.java)
        result =
            userCenterService?.subscriptionManager?.subscribePay(context as FragmentActivity, 10)
        LogUtils.i("订阅结果 result: ${result?.status}")
        JSSDKImpl.postResult(this, callbackId, "1")

    } catch (ex: Exception) {
        LogUtils.d("订阅失败", ex)
        JSSDKImpl.postResult(this, callbackId, "")
    }
}
