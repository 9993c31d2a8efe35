package com.pririvia.camera.usecenter.api.bean

/**
 * orderId defaults to empty, so only a successful purchase is expected to carry one.
 */
data class PurchaseResult(val status: State, val orderId: String = "") {

    enum class State {
        SUCCESS, // 成功
        OWNED, // 已购买
        LOGOUT, // 未登录
        NOT_PREPARED, // 未准备好
        ERROR, // 购买错误
        CANCEL, // 取消购买

    }
}
