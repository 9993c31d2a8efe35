/*
 * Gson bean pairing a film tip with a list of style strings.
 */
package com.pririvia.camera.ovo.api.bean

import com.google.gson.annotations.SerializedName

class OvoFilmLordeVoConfig {
    @SerializedName("tip")
    val filmTip: String = ""
    @SerializedName("style")
    val style: List<String> = emptyList()
}
