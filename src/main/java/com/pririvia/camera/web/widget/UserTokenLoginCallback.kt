/*
 * Login listener that resumes a suspended caller with true once login succeeds. On cancel it posts
 * an empty JSON string to the web page and logs the milliseconds elapsed since startTime.
 */
package com.pririvia.camera.web.widget

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.usecenter.api.listener.OnLoginCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class UserTokenLoginCallback(
    private val continuation: Continuation<Boolean>,
    private val impl: JSSDKImpl,
    private val callbackId: String,
    private val startTime: Long,
) : OnLoginCallback {

    override fun cancel() {
        JSSDKImpl.postResult(impl, callbackId, "\"\"")
        LogUtils.d("Login cancel[" + (System.currentTimeMillis() - startTime) + "]")
    }

    override fun loginState(isLogin: Boolean) {
        if (isLogin) {
            continuation.resume(true)
        }
    }
}
