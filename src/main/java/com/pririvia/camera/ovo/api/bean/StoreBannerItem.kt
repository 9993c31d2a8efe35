/*
 * Banner entry holding a url and a poster string, both empty by default.
 */
package com.pririvia.camera.ovo.api.bean

import com.google.gson.annotations.SerializedName

class StoreBannerItem {
    @SerializedName("url")
    val url: String = ""

    @SerializedName("poster")
    val poster: String = ""
}
