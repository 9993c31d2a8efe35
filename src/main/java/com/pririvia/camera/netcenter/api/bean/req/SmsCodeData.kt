/*
 * Pairs a phone string with an SmsCodeType enum rather than a raw string.
 */
package com.pririvia.camera.netcenter.api.bean.req

data class SmsCodeData(
    val phone:String,
    val type: SmsCodeType
)
