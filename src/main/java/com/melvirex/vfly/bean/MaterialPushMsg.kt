/*
 * Holds one material push entry mapped by Gson from the keys title, subTitle, coverPic, btnText
 * and action; every field is nullable.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 素材推送消息
 */
data class MaterialPushMsg(
    //标题
    @SerializedName("title")
    var title: String?,
    //副标题
    @SerializedName("subTitle")
    var subTitle: String?,
    //图片
    @SerializedName("coverPic")
    var coverPic: String?,
    //按钮文案
    @SerializedName("btnText")
    var btnText: String?,
    // action
    @SerializedName("action")
    var action: String?
):Serializable{
    companion object {
        /**
         * Fixed serialVersionUID for Java serialization of this Serializable class.
         */
        const val serialVersionUID: Long = -18252888542388194
    }
}
