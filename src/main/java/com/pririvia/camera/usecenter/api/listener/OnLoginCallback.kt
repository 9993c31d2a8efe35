/*
 * Callback interface that a login flow uses to report its result or a cancellation.
 */
package com.pririvia.camera.usecenter.api.listener

interface OnLoginCallback {
    /**
     * 登录状态
     */
    fun loginState(isLogin: Boolean)

    /**
     * 登录取消
     */
    fun cancel()
}
