/*
 * Gson-mapped pop-up config response with id, type, content and pop fields; @Keep stops shrinking
 * from removing or renaming it.
 */
package com.pririvia.camera.netcenter.api.bean.resp

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class StartPopConfigResp(
    @SerializedName("id")
    val id: Int? = 0,
    @SerializedName("type")
    var type: String? = "",
    @SerializedName("content")
    var content: String? ="",
    @SerializedName("pop")
    val pop: String? =""
)
