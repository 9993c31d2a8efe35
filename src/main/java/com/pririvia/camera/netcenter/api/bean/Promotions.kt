/*
 * Holds promotion details for a product; only colorArr is mutable.
 */
package com.pririvia.camera.netcenter.api.bean

import androidx.annotation.Keep

@Keep
data class Promotions(
	val type: Int,
	val desc: String?,
	val filmCountRange: String?,
	val discount: Float,
	var colorArr: List<String>?
)
