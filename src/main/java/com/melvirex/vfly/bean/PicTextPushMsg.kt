/*
 * Holds the picture-and-text push content mapped by Gson from title, subTitle, coverPic and
 * action; every field is nullable.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 图文推送消息
 */
data class  PicTextPushMsg(
    //标题
    @SerializedName("title")
    var title: String?,
    //副标题
    @SerializedName("subTitle")
    var subTitle: String?,
    //图片
    @SerializedName("coverPic")
    var coverPic: String?,
    // action
    @SerializedName("action")
    var action: String?
) : Serializable {
    companion object {
        /**
         * Fixed serialVersionUID for Java serialization.
         */
        const val serialVersionUID: Long = -9
    }
}
