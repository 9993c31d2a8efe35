/*
 * Holds one version record read from JSON; all constructor fields may be null, and forceUpdate is
 * filled by reflection since its setter is private.
 */
package com.pririvia.camera.netcenter.api.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class UpdateVersion(
        val cover: String?,
        val desc: String?,
        val id: Int?,
        val online: Int?,
        val platform: String?,
        val version: String?,
        val status: Int?,
        val url: String?
) {
    @SerializedName("forceUpdate")
    var forceUpdate: Int = 0
        private set
}
