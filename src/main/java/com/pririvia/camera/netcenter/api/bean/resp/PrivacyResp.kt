/*
 * Immutable Gson-mapped record of id, online, version and url, with every field nullable.
 */
package com.pririvia.camera.netcenter.api.bean.resp

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Keep stops shrinking tools from removing or renaming this class.
 */
@Keep
data class PrivacyResp (
    @SerializedName("id")
    val id:Int?,
    @SerializedName("online")
    val online:Int?,
    @SerializedName("version")
    val version:String?,
    @SerializedName("url")
    val url:String?
)
