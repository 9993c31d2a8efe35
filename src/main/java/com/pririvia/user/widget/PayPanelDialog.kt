/*
 * A dialog that sells one film through WeChat Pay and cannot be cancelled by the user. The
 * constructor looks up the film's good and shows its price, wires the back and buy buttons, and
 * subscribes to the "usercenter_wechat_pay" RxBus key for the payment outcome. Buying requests an
 * order from NetCenterService, passes its fields to WechatManager, and then waits for that bus
 * event. Each path that reports to the OnPayCallback then calls dismiss(Boolean), which detaches
 * the listener so later events reach nobody.
 */
package com.pririvia.user.widget

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity
import app.camera.util.BuglyHelper
import app.camera.util.RxBus
import app.camera.util.UserSession
import ui.toast.FimoToast as ToastUtil
import usecenter.film.PurchaseHelper
import app.stats.StatisticsDispatcher
import h.h.wechat.WechatManager
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.widget.BaseDialog
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.good.api.bean.Good
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.NetCenterException
import com.pririvia.camera.netcenter.api.bean.WXPayData
import com.pririvia.camera.usecenter.api.listener.OnPayCallback
import com.pririvia.user.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis

class PayPanelDialog(activity: FragmentActivity, film: Film,
    listener: OnPayCallback
) :
    BaseDialog(activity, R.layout.usercenter_pay_panel_dialog) {
    /** Subscriptions held while the dialog is open; cleared when it is dismissed. */
    private val disposable = io.reactivex.rxjava3.disposables.CompositeDisposable()

    /**
     * Clearing the subscriptions here stops bus results from reaching a closed dialog;
     * dismiss(Boolean) also passes through this method.
     */
    override fun dismiss() {
        disposable.clear()
        super.dismiss()
    }

    /**
     * Null means PurchaseHelper found no matching good, and onBuyClick then fails at once without
     * placing an order.
     */
    private var filmGood: Good? = null
    /**
     * Nullable so that clear() can detach it after the dialog closes.
     */
    private var mListener: OnPayCallback? = null

    init {
        // The dialog starts non-cancellable even though isBuying is false; apart from this, only
        // the isBuying setter changes these flags.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<Group>(R.id.wechat_group)?.visibility = View.VISIBLE
        mListener = listener

        findViewById<View>(R.id.back).setOnClickListener {
            onBackClick(it) }
        filmGood = PurchaseHelper.showGoodPrice(
            findViewById(R.id.money),
            film
        )
        findViewById<TextView>(R.id.title).text = context.getString(R.string.usercenter_pay_to_unlock_film, film.name)
        findViewById<Button>(R.id.buy).text = context.getString(R.string.usercenter_pay_for_film)
        findViewById<Button>(R.id.buy).setOnClickListener {
            onBuyClick(film, it)
        }

        // The payment outcome comes back on this bus key, not from the pay() call, and an error on
        // the stream counts as a failed payment.
        val payResultDisposable = RxBus.getInstance().getObservable("usercenter_wechat_pay")
            .subscribe({ onPayResult(it) }, { onPayError() })
        disposable.add(payResultDisposable)
    }

    // While a purchase is running the dialog cannot be cancelled
    private var isBuying = false
        /**
         * Ties cancellation to the purchase state: true locks the dialog, and false re-enables
         * back-press and outside-touch cancellation.
         */
        private set(value)  {
            field = value
            setCancelable(!value)
            setCanceledOnTouchOutside(!value)
        }

    /**
     * Ignored while buying; otherwise dismiss(false) reports cancel() to the listener.
     */
    private fun onBackClick(it: View) {
        if (isBuying) return

        dismiss(false)
    }

    private fun onBuyClick(film: Film, it: View) {
        // 检查网络状态
        if (!UserSession.isNetworkConnected()) {
            ToastUtil.show(R.string.common_check_network)
            return
        }
        // Disabled before the order so that a second tap cannot start another one; nothing
        // re-enables it, and the dialog then either dismisses or waits for the bus result.
        findViewById<Button>(R.id.buy).isEnabled = false
        LogUtils.i("点击确认支付，发起订单")

        // 未找到商品
        if (filmGood == null) {
            LogUtils.i("没有找到对应的商品")
            mListener?.fail()
            dismiss(true)
            return
        }

        // Stays true until dismiss(Boolean) resets it, so the dialog cannot be cancelled during
        // the order.
        isBuying = true
        trackBuyEvent(film)

        // Runs on Main, so the await, the listener calls and dismiss all happen on the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val service =
                    Axis.getService(NetCenterService::class.java) ?: run {
                        mListener?.fail()
                        dismiss(true)
                        return@launch
                    }

                // The order is keyed by the uid and film.tip; if there is no uid, the !! throws
                // and the catch below reports a failure.
                val wxPayAsync = service.wxPayAsync(
                    WXPayData(UserSession.getUid()!!, film.tip)
                )
                val wxPayRep = wxPayAsync?.await() ?: run {
                    mListener?.fail()
                    dismiss(true)
                    return@launch
                }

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
                // If WeChat is present, the coroutine ends here without dismissing, and
                // onPayResult settles the outcome later.
                if (noWechat) {
                    ToastUtil.show(R.string.usercenter_no_wechat)
                    mListener?.fail()
                    dismiss(true)
                }
            } catch (e: Exception) {
                LogUtils.d("微信支付失败: ${e.message}", e)
                // The inner try makes sure a throwing listener or dismiss is reported too, while
                // the original exception is still reported afterwards.
                try {
                    if (e is NetCenterException) {
                        // An already-owned film (400, "good have bought") is reported as success
                        // with an empty string.
                        if (e.code == 400 && e.message == "good have bought") {
                            mListener?.success("")
                        } else {
                            mListener?.fail()
                        }
                    } else {
                        mListener?.fail()
                    }
                    dismiss(true)
                } catch (ex : Exception) {
                    BuglyHelper.reportException(ex)
                }
                BuglyHelper.reportException(e)
            }
        }
    }

    /**
     * film.tip is sent as key1 with the purchase event.
     */
    private fun trackBuyEvent(film: Film) {
        val trackingData = HashMap<String, String>()
        trackingData["key1"] = film.tip
        StatisticsDispatcher.getInstance().logEventWithParams("80001", "1001", trackingData)
    }

    private fun onPayResult(it: Any?) {
        // A null or empty string counts as failure, and any other string is passed to success();
        // for example, "" gives fail().
        val result = it as String?
        LogUtils.i("确认支付？${!result.isNullOrEmpty()}，监听器状态：${mListener != null}")
        if (result.isNullOrEmpty()) {
            mListener?.fail()
        } else {
            mListener?.success(result)
        }
        dismiss(true)
    }

    private fun onPayError() {
        mListener?.fail()
        dismiss(true)
    }

    /**
     * The order is: close, reset isBuying, report cancel() only when isDismissFromPay is false,
     * then detach. A back tap gives dismiss(false) and cancel(), while pay paths use true because
     * they already called fail or success.
     */
    fun dismiss(isDismissFromPay: Boolean) {
        dismiss()

        isBuying = false

        if (!isDismissFromPay) {
            mListener?.cancel()
        }

        clear()
    }

    /**
     * Once mListener is null, late bus events or coroutine results after dismissal invoke nothing.
     */
    private fun clear() {
        findViewById<Button>(R.id.buy).setOnClickListener(null)

        mListener = null
    }
}
