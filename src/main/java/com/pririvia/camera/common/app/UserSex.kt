/*
 * Gson maps the JSON strings "0", "1" and "2" to these constants; value is not kept as a property.
 */
package com.pririvia.camera.common.app

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class UserSex(value : Int) {
        @SerializedName("0")UNKNOW(0),
        @SerializedName("1")MALE(1),
        @SerializedName("2")FEMALE(2);
}
