/*
 * Starts a subscription purchase from the film box fragment and logs the returned status. The
 * purchase callback posts a statistics event. Any exception thrown while starting the purchase is
 * caught and logged.
 */
package com.pririvia.camera.camera.ui

import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.usecenter.api.UserCenterService
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis
import app.stats.StatisticsDispatcher

internal suspend fun checkShutterSubscription(fragment: FilmBoxFragment) {
    try {
        LogUtils.i("拍摄双尺寸，用户不是 VIP，弹出订阅页面")
        // If the service or its subscription manager is absent, the ?. chain yields null and the
        // status log below prints null.
        val result = Axis.getService(UserCenterService::class.java)
            ?.subscriptionManager?.subscribePay(
                fragment.requireActivity(),
                5,
                true
            ) {
                // The callback launches in the fragment's lifecycle scope and looks the user type
                // up again, so the event carries the user type at callback time.
                fragment.lifecycleScope.launch {
                    StatisticsDispatcher.getInstance()
                        .logEventWithParams(
                            "80004",
                            "1002",
                            HashMap(
                                mapOf(
                                    "key1" to "try",
                                    "key2" to Axis.getService(UserCenterService::class.java)
                                        ?.getUserType(fragment.requireActivity())
                                )
                            )
                        )
                }
            }
        LogUtils.i("订阅结果 result: ${result?.status}")
    } catch (e: Exception) {
        LogUtils.d("订阅失败", e)
    }
}
