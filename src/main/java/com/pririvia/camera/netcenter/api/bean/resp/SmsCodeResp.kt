/*
 * Gson-mapped response holding the JSON "time" value, null when absent.
 */
package com.pririvia.camera.netcenter.api.bean.resp

import com.google.gson.annotations.SerializedName

data class SmsCodeResp(
    @SerializedName("time")
    val time: Int? = null
)
