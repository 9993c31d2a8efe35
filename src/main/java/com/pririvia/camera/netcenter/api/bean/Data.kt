/*
 * Mutable payload record whose fields default to zero or null when absent.
 */
package com.pririvia.camera.netcenter.api.bean

import androidx.annotation.Keep

@Keep
data class Data(
    var id: Int = 0,
    var desc: String? = null,
    var time: String? = null,
    var type: String? = null,
    var img: String? = null,
    var tip: String? = null
)
