/*
 * Receives the pay outcome for one JS callback id: each of success, fail and cancel disposes the
 * shared subscription container and posts a result back through the SDK. Success also asks the
 * user center for an activity draw on a background coroutine and acts on the returned type before
 * posting the serialised response.
 */
package com.pririvia.camera.web.widget

import com.blankj.utilcode.util.GsonUtils as JsonUtils
import com.pririvia.camera.netcenter.api.bean.req.ActivityDrawReq
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.listener.OnPayCallback
import io.reactivex.rxjava3.disposables.CompositeDisposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis

/**
 * 支付结果回调：成功后请求抽奖并按结果类型处理，再回传结果。
 */
class PurchaseCallback(private val disposable: CompositeDisposable?, private val impl: JSSDKImpl, private val callbackId: String) : OnPayCallback {
    override fun success(orderId: String) {
        disposable?.dispose()

        // The scope is new on each call, and the finally block switches to Main to dismiss loading
        // whether the draw returns null, succeeds or throws.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val userService = Axis.getService(UserCenterService::class.java)
                val rsp = userService?.activityDraw(ActivityDrawReq(orderId))
                if (rsp == null) {
                    impl.postResult(callbackId, "")
                    return@launch
                }

                val data = rsp.data
                // Type "2" buys the film named by the response tip; a null data or any other type
                // just posts the response.
                when(data?.type) {
                    "1" -> {
                        //清除订阅配置
                        Axis.getService(UserCenterService::class.java)?.subscriptionManager
                            ?.clearSubscriptionConfig()
                    }
                    "2" -> {
                        data?.run {
                            impl.buyFilmOf(tip)
                        }
                    }
                    "3" -> {
                        //拉取用户信息
                        Axis.getService(UserCenterService::class.java)?.refreshUserInfo()
                    }
                }
                impl.postResult(callbackId, JsonUtils.toJson(rsp))
            }catch (ex: Exception) {
                "抽奖失败：$ex"
            }finally {
                withContext(Dispatchers.Main) {
                    impl.runDismissLoading()
                }
            }
        }
    }

    override fun fail() {
        disposable?.dispose()
        // Unlike success, fail and cancel dismiss loading on the caller's thread.
        impl.postResult(callbackId, "")
        impl.runDismissLoading()
    }

    override fun cancel() {
        disposable?.dispose()
        impl.postResult(callbackId, "")
        impl.runDismissLoading()
    }

}
