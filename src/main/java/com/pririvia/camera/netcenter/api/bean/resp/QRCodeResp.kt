/*
 * Kept Gson holder of one nullable data string that defaults to empty.
 */
package com.pririvia.camera.netcenter.api.bean.resp

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class QRCodeResp (
    @SerializedName("data")
    val data:String?="",
)
