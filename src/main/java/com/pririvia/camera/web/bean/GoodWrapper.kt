/*
 * Holds a good's tip, price, localized price text and location, all defaulting to empty or zero.
 */
package com.pririvia.camera.web.bean

data class GoodWrapper(
    val tip: String = "",
    val price: Double = 0.0,
    val priceLocal: String = "",
    val location: String = ""
)
