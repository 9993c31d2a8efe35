/*
 * Response envelope holding a numeric code, a message, an optional payload and a nextId, each with
 * a default.
 */
package com.dralavo.storage.upload.core

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Rsp<T>(
        @SerializedName("code") val code: Int = -1,
        @SerializedName("msg") val msg: String? = "",
        @SerializedName("data") val data: T? = null,
        @SerializedName("nextId") val nextId: Long = -1
)
