/*
 * Gson uses each @SerializedName to map JSON strings to constants, so an empty string becomes
 * UNKNOW; value is not kept as a property.
 */
package com.pririvia.camera.common.app

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class FilmPay(value : String) {
        @SerializedName("")UNKNOW(""),
        @SerializedName("sync")SYNC("sync"),
        @SerializedName("free")FREE("free"),
        @SerializedName("gp")GP("gp"),
        @SerializedName("wx")WX("wx");

}
