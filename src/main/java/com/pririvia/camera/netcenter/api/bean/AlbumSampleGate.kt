/*
 * Holds a server-sized sample gate and turns its nullable width and height into capped Android
 * dimensions.
 */
package com.pririvia.camera.netcenter.api.bean

import androidx.annotation.Keep

@Keep
data class AlbumSampleGate(
    val height: Int?,
    val svga: String?,
    val width: Int?
){
    val url: String = ""
    /**
     * Rounds the width up, then caps it at MAX_WIDTH. For example, 200.2 becomes 201 and then 193,
     * and a null width gives 0.
     */
    val androidWidth: Float
        get() = kotlin.math.ceil(width?.toDouble() ?: 0.0).toFloat().let {
            if (it > MAX_WIDTH) MAX_WIDTH else it
        }

    val androidHeight: Float
        get() = kotlin.math.ceil(height?.toDouble() ?: 0.0).toFloat().let {
            if (it > MAX_HEIGHT) MAX_HEIGHT else it
        }

    companion object {
        const val DEFAULT_HEIGHT = 32f
        const val DEFAULT_WIDTH = 91f

        const val MAX_HEIGHT = 52f
        const val MAX_WIDTH = 193f

        const val IOS_WIDTH = 375.0
        const val ANDROID_WIDTH = 360.0
    }
}
