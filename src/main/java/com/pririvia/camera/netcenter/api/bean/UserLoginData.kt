/*
 * Builds the payload for a login, holding the sign-in source, ids and profile fields, with
 * location and device model read from the device when the object is created.
 */
package com.pririvia.camera.netcenter.api.bean

import com.pririvia.camera.common.app.UserSex
import com.google.gson.annotations.SerializedName

import com.blankj.utilcode.util.DeviceUtils as DeviceInfo

import app.camera.util.DeviceUtils

import tv.athena.util.RuntimeInfo

/**
 * Only orgin, uuid and unionId take part in equals, hashCode and copy; a copy returns the body
 * properties to their defaults.
 */
data class UserLoginData(var orgin: Orgin, var uuid: String, var unionId: String) {
    enum class Orgin(value: String) {
        @SerializedName("wx")
        WX("wx"),
        @SerializedName("google")
        GOOGLE("google"),
        @SerializedName("unknown")
        UNKNOWN("unknown")
    }
    var sex: UserSex = UserSex.UNKNOW
        get() = field
        set(value) {
            field = value
        }

    var name: String = ""
        get() = field
        set(value) {
            field = value
        }

    var email: String = ""
        get() = field
        set(value) {
            field = value
        }

    var phone: String = ""
        get() = field
        set(value) {
            field = value
        }

    var wx: String = ""
        get() = field
        set(value) {
            field = value
        }

    var icon: String = ""
        get() = field
        set(value) {
            field = value
        }

    /**
     * Looked up once per instance from the runtime app context, not on each read.
     */
    val location = DeviceUtils.getCountry(RuntimeInfo.getSAppContext())
        get() = field

    val platform: Int = 2
        get() = field

    val device = DeviceInfo.getModel()
}
