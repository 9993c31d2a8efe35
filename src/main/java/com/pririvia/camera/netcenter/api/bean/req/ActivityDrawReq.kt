/*
 * Immutable request payload holding one order id string, with no validation.
 */
package com.pririvia.camera.netcenter.api.bean.req

data class ActivityDrawReq(
    val orderId:String //活动订单号
)
