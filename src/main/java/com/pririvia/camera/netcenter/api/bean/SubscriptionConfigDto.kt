/*
 * Bundles subscription images, titles and a ProductDto list; as a plain class it gets no generated
 * equals.
 */
package com.pririvia.camera.netcenter.api.bean

import androidx.annotation.Keep

@Keep
class SubscriptionConfigDto (
	val topImageList: List<String>?,
	val title: String?,
	val subTitleList: List<String>?,
	val productList: List<ProductDto>?) {
}
