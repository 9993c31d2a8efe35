/*
 * Gson bean for the update entry. When its key is absent, version falls back to 0.0.0 and
 * forceUpdate to 0.
 */
package com.pririvia.camera.ovo.api.bean

import com.google.gson.annotations.SerializedName

class OvoUpdateVersion {
    @SerializedName("url") val url: String = ""
    //需要是什么版本
    @SerializedName("version") val version: String = "0.0.0"
    //需要版本的描述 中文
    @SerializedName("zh") val zhDesc: String = ""
    //线上描述 英文
    @SerializedName("en") val enDesc: String = ""
    //线上封面资源
    @SerializedName("cover") val cover: String = ""
    //是否强制更新
    @SerializedName("forceUpdate") var forceUpdate: Int = 0

    /**
     * Prints all six fields on one line in declaration order.
     */
    override fun toString(): String {
        return "url:$url,version:$version,zhDesc:$zhDesc,enDesc:$enDesc,cover:$cover,forceUpdate:$forceUpdate"
    }
}
