/*
 * A subscription dialog that pays for a chosen product through WeChat Pay. startPay, which
 * overrides AbsSubscriptionDialog, first requires a valid logged-in user and otherwise opens
 * LoginDialog and stops. For a logged-in user it records clickedProduct, requests a WeChat order
 * from NetCenterService by uid and product sku, and hands the order fields to WechatManager.
 * Failures go to callback.onSubscribePayFail with PayChannel.WX, and the dialog closes only when
 * isAutoDismiss is true; startPay never reports success.
 */
package com.pririvia.user.widget

import androidx.fragment.app.FragmentActivity
import app.camera.util.BuglyHelper
import app.camera.util.UserSession
import ui.toast.FimoToast as ToastUtil
import usecenter.restore.PayCallback
import h.h.wechat.WechatManager
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.ProductDto
import com.pririvia.camera.netcenter.api.bean.SubscriptionConfigDto
import com.pririvia.camera.netcenter.api.bean.WXPayData
import com.pririvia.camera.usecenter.R
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.listener.OnLoginCallback
import com.pririvia.camera.usecenter.subscription.PayChannel
import com.pririvia.camera.usecenter.widget.AbsSubscriptionDialog
import com.pririvia.camera.usecenter.widget.LoginDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

class SubscriptionDialog(
    activity: FragmentActivity,
    subscriptionConfigDto: SubscriptionConfigDto,
    fromType: Int,
    originalTypeString: String,
    cb: PayCallback?,
    isAutoDismiss: Boolean = true
) :
    AbsSubscriptionDialog(activity, subscriptionConfigDto, fromType, originalTypeString, cb, isAutoDismiss) {

    override fun startPay(product: ProductDto) {
        val service = Axis.getService(UserCenterService::class.java)
        val value = service?.user
        // The user counts as logged in only if the service, the user holder and its value are all
        // non-null and checkValid() returns true.
        val isLogin = value != null && value.value != null && value.value!!.checkValid()
        if (!isLogin) {
            // Its listener only logs, so logging in does not resume this payment, and the user has
            // to tap again.
            LoginDialog(activity, LoginStateListener()).show()
            LogUtils.i("startPay, 用户未登录")
            return
        }
        // Stored on the base dialog before the order is requested.
        clickedProduct = product
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val netCenterService =
                    Axis.getService(NetCenterService::class.java) ?: return@launch
                // A null uid or sku makes the !! throw, and the catch reports it as a pay failure.
                val uid = UserSession.getUid()!!
                val sku = product.sku!!
                val wxPayData = WXPayData(uid, sku)
                val payAsync = netCenterService.wxPayAsync(wxPayData)
                val wxPayRep = payAsync?.await() ?: return@launch
                val appOrderId = wxPayRep.appOrderId
                val sign = wxPayRep.payUrl.sign
                val partnerId = wxPayRep.payUrl.partnerid
                val prepayId = wxPayRep.payUrl.prepayid
                val noncestr = wxPayRep.payUrl.noncestr
                val timestamp = wxPayRep.payUrl.timestamp
                LogUtils.i("订单已确认，正在发起微信支付")
                // true when WeChat is not available on the device
                val noWechat = WechatManager.getInstance().pay(
                    prepayId, partnerId, timestamp, noncestr, sign, appOrderId
                )
                // The failure reason passed on is the same no-WeChat string shown in the toast.
                if (noWechat) {
                    ToastUtil.show(R.string.usercenter_no_wechat)
                    callback?.onSubscribePayFail(
                        PayChannel.WX,
                        product, activity.getString(R.string.usercenter_no_wechat)
                    )
                    if (isAutoDismiss) {
                        dismiss()
                    }
                }
            } catch (e: Exception) {
                LogUtils.d("微信支付失败: ${e.message}", e)
                // The inner try makes sure a throwing callback or dismiss is reported as well,
                // without skipping the report of the original exception.
                try {
                    // e.toString() includes the exception class name along with its message.
                    callback?.onSubscribePayFail(PayChannel.WX, product, e.toString())
                    if (isAutoDismiss) {
                        dismiss()
                    }
                } catch (ex: Exception) {
                    BuglyHelper.reportException(ex)
                }
                BuglyHelper.reportException(e)
            }
        }
    }

    /**
     * cancel() does nothing and a successful login is only logged, so login has no effect on the
     * payment flow.
     */
    private class LoginStateListener : OnLoginCallback {
        override fun cancel() {

        }

        override fun loginState(isLogin: Boolean) {
            if (isLogin) {
                LogUtils.i("startPay loginState isLogin $isLogin")
            }
        }
    }
}
