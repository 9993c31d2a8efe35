/*
 * Decides whether a user signed in through Google should switch accounts, returning true only
 * after they choose to switch and the login dialog is shown. Any other login type, a missing user
 * or choosing to continue gives false.
 */
package com.pririvia.camera.usecenter.util

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.usecenter.R
import com.pririvia.camera.usecenter.api.UserCenterService
import com.pririvia.camera.usecenter.api.bean.User
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import tv.athena.core.axis.Axis
import java.util.Locale

/**
 * The lowercased type is compared with "google", so "Google" and "GOOGLE" both qualify.
 */
suspend fun checkAccountSwitch(userLiveData: MutableLiveData<out User?>, activity: FragmentActivity) = userLiveData.value?.loginType?.lowercase(Locale.ROOT)
    .takeIf { "google" == it }
    ?.run {
        // Suspends until the tips dialog answers: the first callback resumes with true (switch)
        // and the second with false (continue).
        suspendCoroutine<Boolean> { continuation ->
            Axis.getService(CommonService::class.java)?.getErrorTipsDialog(
                activity,
                activity.getString(R.string.usercenter_account_switch_title),
                activity.getString(R.string.usercenter_account_switch_desc),
                activity.getString(R.string.usercenter_account_switch),
                activity.getString(R.string.usercenter_account_continue),
                { continuation.resume(true) },
                { continuation.resume(false) })
                ?.apply {
                    setCanceledOnTouchOutside(true)
                }
                ?.show()
        }
    }
    ?.takeIf { it }
    ?.run {
        Axis.getService(UserCenterService::class.java)?.getLoginDialog(activity)?.show()
        true
    }
    ?: false
