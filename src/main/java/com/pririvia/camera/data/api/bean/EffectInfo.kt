package com.pririvia.camera.data.api.bean

import com.google.gson.annotations.SerializedName

/**
 * Description: 单个特效的配置信息
 */
data class EffectInfo(@SerializedName("OFFileName") var relativePath: String?,
                      var isFollowTimeSwitch: Boolean?,
                      var stickerText: String?)
