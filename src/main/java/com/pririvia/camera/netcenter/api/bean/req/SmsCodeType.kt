/*
 * Enum of two code kinds, each carrying its lowercase string in value.
 */
package com.pririvia.camera.netcenter.api.bean.req

enum class SmsCodeType(
    val value:String
){
    BIND("bind"),
    UNBIND("unbind"),
}
