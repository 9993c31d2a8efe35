/*
 * Describes one purchasable product and its optional promotion; only confirmText and purchaseToken
 * can change after creation.
 */
package com.pririvia.camera.netcenter.api.bean

import androidx.annotation.Keep

@Keep
data class ProductDto(
	val region: String?,
	val price: Float,
	val sku: String?,
	var confirmText: String?,
	val detailDesc: String?,
	val forever: Int,
	val promotions: Promotions?,
	var purchaseToken: String? //purchaseToken
)
