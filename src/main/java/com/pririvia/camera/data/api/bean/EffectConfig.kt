package com.pririvia.camera.data.api.bean

import com.google.gson.annotations.SerializedName

/**
 * Description: 特效配置，按画面方向分组
 */
data class EffectConfig(@SerializedName("effectType_2_3") var effect23: List<EffectInfo>?,
                        @SerializedName("effectType_3_2") var effect32: List<EffectInfo>?)
