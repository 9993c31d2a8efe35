/*
 * A store tab with English and Chinese names, read from hyphenated JSON keys, and a list of film
 * strings.
 */
package com.pririvia.camera.ovo.api.bean

import com.google.gson.annotations.SerializedName

class OvoStoreTabFilm {
    @SerializedName("name-en")
    val nameEn: String = ""

    @SerializedName("name-zh")
    val nameZh: String = ""

    @SerializedName("film-list")
    val filmList: List<String> = emptyList()
}
