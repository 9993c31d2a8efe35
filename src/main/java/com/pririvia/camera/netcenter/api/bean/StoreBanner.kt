/*
 * Holds store banner data with poster, link and version bounds; every field except online is
 * nullable.
 */
package com.pririvia.camera.netcenter.api.bean

import androidx.annotation.Keep

@Keep
data class StoreBanner(
	val endVersion: String?,
	val id: Int?,
	val name: String?,
	val online: Int,
	val platform: String?,
	val poster: String?,
	val startVersion: String?,
	val status: Int?,
	val url: String?
)
