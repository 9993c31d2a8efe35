/*
 * Gson-mapped response holding a numeric code, a message and an optional Data payload.
 */
package com.pririvia.camera.netcenter.api.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ActivityDrawRsp(
    @SerializedName("code")
    val code: Int = 0,
    @SerializedName("msg")
    var msg: String = "",
    var data: Data? = null
)
