package com.pririvia.camera.data.api.bean

/**
 * One film's tip and ID together with its Chinese and English Film data.
 */
data class StaticData(
    var tip: String, //标识
    var id: Int,     //胶片ID
    var zh: Film,    //中文
    var en: Film     //英文
)
