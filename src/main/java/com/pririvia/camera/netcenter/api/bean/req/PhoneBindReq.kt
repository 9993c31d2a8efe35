/*
 * Immutable payload pairing a phone string with a code string, both unvalidated.
 */
package com.pririvia.camera.netcenter.api.bean.req

data class PhoneBindReq(
    val phone:String,
    val code:String
    )
