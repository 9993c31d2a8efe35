/*
 * Holds an effect archive's download URL and its MD5 checksum, both nullable.
 */
package com.pririvia.camera.netcenter.api.bean

import androidx.annotation.Keep

@Keep
data class Effect(
    val zipUrl: String?,
    val md5: String?,
)
