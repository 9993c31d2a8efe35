/*
 * Pairs a nullable filter URL with its nullable MD5 string.
 */
package com.pririvia.camera.netcenter.api.bean

import androidx.annotation.Keep

@Keep
data class VideoFilter(val filterUrl: String?,val filterMd5:String?)
