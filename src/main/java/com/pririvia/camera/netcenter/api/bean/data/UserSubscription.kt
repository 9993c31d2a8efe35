/*
 * Gson-read subscription state with validity, end time, forever flag, sku, purchase token and
 * source type. Every parameter has a default, so Kotlin also generates a no-arg constructor.
 */
package com.pririvia.camera.netcenter.api.bean.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class UserSubscription(

    @SerializedName("valid")
    val valid: Boolean = false,

    @SerializedName("endTime")
    val endTime: Long = 0,

    @SerializedName("forever")
    val forever: Int = 0, // 是否永久（0 否 1 是)

    @SerializedName("sku")
    val sku: String? = null,

    @SerializedName("purchaseToken")
    val purchaseToken: String? = null,

    @SerializedName("type") // 三方来源
    val type: String? = null
)
