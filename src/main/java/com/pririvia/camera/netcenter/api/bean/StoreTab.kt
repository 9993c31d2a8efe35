/*
 * Holds a store tab; SerializedName ties the hyphenated JSON keys name-en, name-zh and film-list
 * to these properties.
 */
package com.pririvia.camera.netcenter.api.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class StoreTab(
	val name: String?,
	@SerializedName("name-en")
	val nemeEn: String?,
	@SerializedName("name-zh")
	val nemeZh: String?,
	@SerializedName("film-list")
	val filmList: List<String>?
)
