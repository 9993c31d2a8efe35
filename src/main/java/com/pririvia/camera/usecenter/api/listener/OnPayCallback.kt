package com.pririvia.camera.usecenter.api.listener

/**
 * Exactly one of success, fail or cancel is expected per payment.
 */
interface OnPayCallback {
    /**
     * 支付成功
     *  orderId 订单id
     */
    fun success(orderId: String)

    /**
     * 支付失败
     */
    fun fail()

    /**
     * 支付取消
     */
    fun cancel()
}
