/*
 * Describes a screen push message with its ids, show type, channel and style, plus content fields
 * for each style: a VideoPushMsg list, a MaterialPushMsg list and a single PicTextPushMsg.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * showed and receivedTime carry no SerializedName, so Gson matches them by their field names.
 */
data class ScreenPushMsg(
    //消息id
    @SerializedName("msgId")
    var msgId:Long = 0,
    //推送id
    @SerializedName("pushId")
    var pushId:Long = 0,
    //展示类型
    @SerializedName("showType")
    var showType:Int = 1,
    //是否已经展示过
    var showed: Boolean = false,
    //消息到达时间
    var receivedTime: Long = 0,
    //推送通道
    @SerializedName("channelType")
    var channelType:String?,
    //推送样式
    @SerializedName("styleType")
    var styleType:String,
    //视频推送
    @SerializedName("videoPushMsgList")
    var videoPushMsgList: List<VideoPushMsg>? = null,
    //素材推送
    @SerializedName("materialPushMsgList")
    var materialPushMsgList:List<MaterialPushMsg>? = null,
    //图文推送
    @SerializedName("picTextPushMsg")
    var picTextPushMsg: PicTextPushMsg?= null
) : Serializable {
    companion object {
        /**
         * The STYLE_TYPE constants are the styleType strings for the three content styles.
         */
        const val serialVersionUID: Long = -32
        // styleType 素材
        const val STYLE_TYPE_MATERIAL = "material"
        // styleType 视频
        const val STYLE_TYPE_VIDEO = "video"
        // styleType 图文
        const val STYLE_TYPE_PICTEXT = "picText"
    }
}
