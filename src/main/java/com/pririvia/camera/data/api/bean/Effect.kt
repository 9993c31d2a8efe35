package com.pririvia.camera.data.api.bean

/**
 * Description: 特效及其文件路径
 */
data class Effect(var effectId: Int, val path: String, var info: EffectInfo)
