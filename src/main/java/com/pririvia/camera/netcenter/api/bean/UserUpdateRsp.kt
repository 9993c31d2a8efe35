/*
 * Holds a user profile response read by Gson. Its text fields default to empty strings, and sex is
 * derived from an integer code.
 */
package com.pririvia.camera.netcenter.api.bean

import com.pririvia.camera.common.app.UserSex
import com.google.gson.annotations.SerializedName

class UserUpdateRsp {


    /**
     * @return 用户姓名
     */
     @SerializedName("name")
     val name: String = ""

    /**
     * @return 头像
     */
     @SerializedName("icon")
     val icon: String = ""

    /**
     * @return 邮箱
     */
     @SerializedName("email")
     val email: String = ""

    /**
     * @return 电话
     */
     @SerializedName("phone")
     val phone: String = ""

     @SerializedName("wx")
     val wx: String = ""

     @SerializedName("location")
     val location: String = ""

    @SerializedName(value = "sex")
    var sexValue:Int = 0
        private set

    /**
     * Worked out on each read: 1 gives MALE, 2 gives FEMALE, and any other value, including the
     * default 0, gives UNKNOW.
     */
    val sex:UserSex get() = when(sexValue){
        1 -> UserSex.MALE;
        2 -> UserSex.FEMALE;
        else  -> UserSex.UNKNOW;

    }

}
