/*
 * Holds the album sample gate parsed by Gson and converts its pixel size from a 375 base to a 360
 * base, rounding up and clamping to fixed maxima.
 */
package com.pririvia.camera.ovo.api.bean

import com.google.gson.annotations.SerializedName

import kotlin.math.ceil

class OvoAlbumSampleGate {
    @SerializedName("svga")
    val svga: String = ""

    @SerializedName("url")
    val url: String = ""

    @SerializedName("width")
    var width: Int = 0

    @SerializedName("height")
    var height: Int = 0

    fun getAndroidWidth(): Float {
        // width / 2 is integer division before the double math. For example, width 201 gives 100,
        // and 100 / 375 * 360 = 96.0, which rounds up to 96f. Width 500 gives 240, which is
        // clamped to 193.
        val androidWidth = ceil((width / 2) / IOS_WIDTH * ANDROID_WIDTH).toFloat()
        return if (androidWidth > MAX_WIDTH) MAX_WIDTH else androidWidth
    }

    fun getAndroidHeight(): Float {
        // Also scaled by the width ratio. For example, height 60 gives 30 / 375 * 360 = 28.8,
        // which rounds up to 29f. Any result above 52 becomes 52.
        val androidHeight = ceil((height / 2) / IOS_WIDTH * ANDROID_WIDTH).toFloat()
        return if (androidHeight > MAX_HEIGHT) MAX_HEIGHT else androidHeight
    }

    companion object {
        const val IOS_WIDTH = 375.0
        const val ANDROID_WIDTH = 360.0
        const val MAX_WIDTH = 193f
        const val DEFAULT_WIDTH = 91f
        const val MAX_HEIGHT = 52f
        const val DEFAULT_HEIGHT = 32f
    }
}
