/*
 * Like SmsCodeData, but type is a free string, so any text is accepted.
 */
package com.pririvia.camera.netcenter.api.bean.req

data class SmsCodeReq(
    val phone:String,
    val type:String
    )
