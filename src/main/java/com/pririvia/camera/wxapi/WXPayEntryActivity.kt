/*
 * Checks a reported WeChat payment with the server before announcing it, and announces failures.
 * On success with an order id, a main-thread coroutine gets NetCenterService from Axis, awaits
 * wxPayQueryAsync, and posts the order id on the "usercenter_wechat_pay" RxBus channel. A failed
 * payment, a false query result or a thrown exception goes through handlePayError.
 */
package com.pririvia.camera.wxapi

import app.camera.util.BuglyHelper
import app.camera.util.RxBus
import com.blankj.utilcode.util.LogUtils
import com.zenmeto.wechat.activity.CWXPayEntryActivity
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.WXPayQueryData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

class WXPayEntryActivity : CWXPayEntryActivity() {

    /**
     * Listeners on the channel tell the cases apart by payload: failure posts an empty string,
     * while success posts the order id. A null exception still logs and posts, but nothing goes to
     * Bugly.
     */
    private fun handlePayError(e: Exception?) {
        if (e != null) {
            BuglyHelper.reportException(e)
        }
        LogUtils.d("支付失败，msg: ${e?.message}，error: $e")
        RxBus.getInstance().post("usercenter_wechat_pay", "")
    }

    override fun onPayFailed(orderId: String?) {
        // Wrapping the order id as the exception message puts it into the Bugly report and the
        // log.
        handlePayError(RuntimeException(orderId))
    }

    override fun onPaySuccess(orderId: String?) {
        if (null != orderId) {
            // With a null order id, nothing is posted at all. A missing service also posts nothing.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val result = Axis.getService(NetCenterService::class.java)
                        ?.wxPayQueryAsync(WXPayQueryData(orderId))
                        ?.await()
                    // Only a query that reports the order paid counts as a successful payment
                    if (result == true) {
                        LogUtils.i("支付成功")
                        RxBus.getInstance().post("usercenter_wechat_pay", orderId)
                    } else if (result == false) {
                        handlePayError(null)
                    }
                } catch (e: Exception) {
                    handlePayError(e)
                }
            }
        }

    }


    fun onCancel() {

    }

}
