/*
 * Same two string fields as PhoneBindReq, but a distinct type, so the two are not interchangeable.
 */
package com.pririvia.camera.netcenter.api.bean.req

data class PhoneUnbindReq(
    val phone:String,
    val code:String
    )
