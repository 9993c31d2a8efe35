package com.pririvia.camera.usecenter.subscription

/**
 * Payment channel enumeration
 */
enum class PayChannel {
    /**
     * WeChat payment
     */
    WX,

    /**
     * In-app subscription billing
     */
    BILLING
}
