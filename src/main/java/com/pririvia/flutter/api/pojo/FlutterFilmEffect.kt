/*
 * Mutable, all-nullable parameters for Flutter video calls, with maxSelectNumber 10 only when the
 * argument is left out.
 */
package com.pririvia.flutter.api.pojo

import androidx.annotation.Keep

@Keep
data class FlutterFilmEffect(
    /**
     *  提示文案
     */
    var tip: String?,
    /**
     * taskId
     */
    var taskId: String?,
    /**
     * 素材包zip地址
     */
    var effectZipPath: String?,
    /**
     * 最多可选视频数,默认为10
     */
    var maxSelectNumber: Int? = 10
)
