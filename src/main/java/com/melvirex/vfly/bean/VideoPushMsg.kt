/*
 * Holds one video push entry mapped by Gson from the keys title, subTitle, coverPic, btnText and
 * action; every field is nullable.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 视频推送消息
 */
data class VideoPushMsg(
    //标题
    @SerializedName("title")
    var title: String?,
    //副标题
    @SerializedName("subTitle")
    var subTitle: String?,
    //封面图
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
         * Fixed serialVersionUID for Java serialization of this class.
         */
        const val serialVersionUID: Long = -82
    }
}
