/*
 * Places a WeChat pay order through the network service, then hands the returned prepay fields to
 * the WeChat SDK. Loading is dismissed on every exit path, and the outcome goes to the optional
 * callback as fail or, for one server error, as success.
 */
package com.pririvia.camera.web.widget

import app.camera.util.BuglyHelper
import app.camera.util.UserSession
import ui.toast.FimoToast as AppToast
import h.h.wechat.WechatManager
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.NetCenterException
import com.pririvia.camera.netcenter.api.bean.WXPayData
import com.pririvia.camera.usecenter.R as UseCenterR
import tv.athena.core.axis.Axis

/**
 * 向服务端下单后拉起微信支付，结果通过 [callback] 回调。
 */
suspend fun payWithWechat(args: JSSDKImpl.SdkArgs, impl: JSSDKImpl, callback: PurchaseCallback?) {
    try {
        val service = Axis.getService(NetCenterService::class.java)
        // Without the network service the payment is reported as failed and loading is dismissed.
        if (service == null) {
            impl.runDismissLoading()
            callback?.fail()
            return
        }

        // A null Google id throws here and lands in the catch block, which reports failure.
        val resultD = service.wxPayAsync(
            WXPayData(
                UserSession.getGoogleId()!!,
                args.optionsText
            )
        )?.await()

        // With no order returned, the payment is reported as failed and loading is dismissed.
        resultD ?: run {
            impl.runDismissLoading()
            callback?.fail()
            return
        }
        val appOrderId = resultD.appOrderId
        val sign = resultD.payUrl.sign
        val appid = resultD.payUrl.partnerid
        val prepayid = resultD.payUrl.prepayid
        val noncestr = resultD.payUrl.noncestr
        val timestamp = resultD.payUrl.timestamp

        LogUtils.i("订单已确认，正在发起微信支付")
        impl.runDismissLoading()

        // 返回 true 时提示未安装微信，并按支付失败处理
        val isPaySelf = WechatManager.getInstance().pay(
            prepayid, appid, timestamp, noncestr, sign, appOrderId
        )
        // When pay returns false, nothing is sent to the callback here.
        if (isPaySelf) {
            AppToast.show(UseCenterR.string.usercenter_no_wechat)
            callback?.fail()
        }
    } catch (ex: Exception) {
        LogUtils.d("微信支付失败: ${ex.message}", ex)
        impl.runDismissLoading()

        // The inner try keeps an exception thrown by the callback from skipping the report of the
        // original exception below.
        try {
            // A 400 whose message is exactly "good have bought" counts as already purchased and
            // calls success with an empty order id, so a PurchaseCallback goes on to request the
            // draw for that empty id.
            if (ex is NetCenterException && ex.code == 400 && ex.message == "good have bought") {
                 callback?.success("")
            }else {
                callback?.fail()
            }
        }catch (ex: Exception) {
            BuglyHelper.reportException(ex)
        }
        BuglyHelper.reportException(ex)
    }
}
