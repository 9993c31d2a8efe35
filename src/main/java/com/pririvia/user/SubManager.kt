/*
 * Shows a subscription dialog and keeps the product configuration in memory after the first
 * successful load. loadConfigAndShowSubscribeDlg reads the user's film count, loads the config on
 * the IO dispatcher and then builds the dialog on the main thread. Payment results become toasts,
 * and dialog visibility and closing are reported back through the SubscribeCallback.
 * getUserSubscription returns null here.
 */
package com.pririvia.user

import android.content.DialogInterface
import android.view.KeyEvent

import androidx.annotation.MainThread
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.ProductDto
import com.pririvia.camera.netcenter.api.bean.SubscriptionConfigDto
import com.pririvia.camera.netcenter.api.bean.data.UserSubscription
import com.pririvia.camera.usecenter.BaseSubscriptionManager
import com.pririvia.camera.usecenter.subscription.PayChannel
import com.pririvia.camera.usecenter.widget.AbsSubscriptionDialog
import com.pririvia.user.widget.SubscriptionDialog

import app.camera.util.BuglyHelper
import app.core.subscribe.SubscribeCallback
import usecenter.restore.PayCallback

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import tv.athena.core.axis.Axis
import tv.athena.util.toast.ToastUtil

object SubManager : BaseSubscriptionManager() {
    override fun createSubscriptionDialog(
        activity: FragmentActivity,
        subscriptionConfigDto: SubscriptionConfigDto,
        currentUserType: Int,
        originalTypeString: String,
        payCallback: PayCallback?,
        cancelable: Boolean
    ): AbsSubscriptionDialog {
        return SubscriptionDialog(
            activity,
            subscriptionConfigDto,
            currentUserType,
            originalTypeString,
            payCallback,
            cancelable
        )
    }

    override suspend fun loadSubscriptionConfig(): SubscriptionConfigDto? {
        // Only a non-null config is kept, so after a failed load the next call tries the network
        // again.
        if (subscriptionConfig != null) {
            return subscriptionConfig
        }
        // 获取订阅商品配置
        try {
            // A missing service or a null deferred leaves the config null, just as a failure does.
            subscriptionConfig = Axis.getService(NetCenterService::class.java)?.getProductConfigAsync()?.await()
        } catch (exp: Exception) {
            // Exceptions are logged and reported rather than rethrown, so callers get null and
            // take the no-dialog branch.
            exp.printStackTrace()
            BuglyHelper.reportException(exp)
        }
        return subscriptionConfig
    }

    /**
     * Returns null without any lookup.
     */
    override suspend fun getUserSubscription(activity: FragmentActivity): UserSubscription? {
        return null
    }

    @MainThread
    suspend fun loadConfigAndShowSubscribeDlg(
        activity: FragmentActivity,
        type: String,
        callback: SubscribeCallback
    ) {
        // The film count is passed as the dialog's currentUserType argument. A missing service,
        // view model or list gives 0.
        val filmCount =
            Axis.getService(DataService::class.java)?.getCommonViewModel(activity)?.let {
                it.filmListOfUser()?.size ?: 0
            } ?: 0
        val config =
            withContext(Dispatchers.IO) {
                loadSubscriptionConfig()
            }
        if (config != null) {
            // The final false makes the dialog non-cancelable, so the key listener below is the
            // only way to close it with back.
            val dialog = createSubscriptionDialog(
                activity,
                config,
                filmCount,
                type,
                object : PayCallback {
                    override fun onPayStart() {
                        // onDialogClosed fires as soon as payment starts, and may fire again on success
                        // or on back press.
                        callback.onDialogClosed()
                    }

                    override fun onSubscribePayFail(payChannel: PayChannel, product: ProductDto, orderId: String?) {
                        // Toasts are launched in the activity's lifecycleScope, so they are
                        // dropped if the activity is destroyed first.
                        activity.lifecycleScope.launch(Dispatchers.Main) {
                            ToastUtil.showToast("支付失败 $orderId")
                        }
                    }

                    override fun onSubscribePayCancel(
                        payChannel: PayChannel,
                        product: ProductDto
                    ) {
                        activity.lifecycleScope.launch(Dispatchers.Main) {
                            ToastUtil.showToast("支付取消")
                        }
                    }

                    override fun onSubscribePaySuccess(payChannel: PayChannel, product: ProductDto) {
                        // On success the caller gets a second onDialogClosed, after the one
                        // already sent by onPayStart.
                        activity.lifecycleScope.launch(Dispatchers.Main) {
                            ToastUtil.showToast("下次启动生效")
                            callback.onDialogClosed()
                        }

                    }
                },
                false
            )
            // Returning true consumes every key. Default back handling never runs, and only a
            // back-key release dismisses the dialog and notifies the caller.
            dialog.setOnKeyListener { di: DialogInterface, keyCode: Int, event: KeyEvent ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
                ) {
                    di.dismiss()
                    callback.onDialogClosed()
                    LogUtils.iTag("SplashAdHelper", "VipDialog onBackPress")
                }
                true
            }
            dialog.show()
            // Reported only after show(), so the caller learns the dialog is on screen.
            callback.onDialogShowChanged(true)
        } else {
            // onDialogShowChanged(false) tells the caller that no dialog appeared because no config could be
            // loaded.
            callback.onDialogShowChanged(false)
        }
    }
}
