/*
 * Maps a JSON response holding a user profile, a subscription, a list of films and a film order
 * list. Gson fills the annotated fields by key, and the derived sex and pay properties turn raw
 * codes into enums on each read. Keys missing from the JSON leave the defaults written here.
 */
package com.pririvia.camera.netcenter.api.bean

import androidx.annotation.Keep

import com.pririvia.camera.common.app.FilmPay
import com.pririvia.camera.common.app.UserSex
import com.pririvia.camera.netcenter.api.bean.data.UserSubscription
import com.google.gson.annotations.SerializedName

@Keep
class UserCommonRsp {

    @SerializedName("subscribe")
    var userSubscription: UserSubscription? = null
        private set


    class User {
        @SerializedName("sex")
        var sexValue: Int = 0
            private set

        @SerializedName("id")
        val id: String = "0"

        /**
         * The JSON key is spelled "orgin", so renaming it here breaks parsing.
         */
        @SerializedName("orgin")
        val origin: String? = ""

        @SerializedName("name")
        val name: String = ""

        @SerializedName("icon")
        val icon: String = ""

        @SerializedName("email")
        val email: String = ""

        @SerializedName("phone")
        val phone: String = ""

        @SerializedName("wx")
        val wx: String = ""

        @SerializedName("location")
        val location: String = ""

        @SerializedName("token")
        val token: String = ""

        /**
         * Gson matches enum constants by name, so the JSON holds "NOT_SYNC" or "SYNC", not the
         * numbers passed to the constructor.
         */
        @SerializedName("sync")
        val sync: Sync = Sync.NOT_SYNC

        val time: String = ""

        /**
         * Worked example: sexValue 2 gives FEMALE, while 0 or any code other than 1 and 2 gives
         * UNKNOW.
         */
        val sex: UserSex
            get() = when (sexValue) {
                1 -> UserSex.MALE
                2 -> UserSex.FEMALE
                else -> UserSex.UNKNOW
            }
    }

    class Film {
        @SerializedName("goodPrice")
        var goodPrice: Float = 0f
            private set

        @SerializedName("photo")
        var photo: Int = 0
            private set

        @SerializedName("goodId")
        val goodId: String = ""

        @SerializedName("goodName")
        val goodName: String = ""

        @SerializedName("pay")
        val payValue: String = ""

        /**
         * Compared case-sensitively, so "GP" or an empty string gives UNKNOW.
         */
        val pay: FilmPay
            get() = when (payValue) {
                "gp" -> FilmPay.GP
                "wx" -> FilmPay.WX
                "free" -> FilmPay.FREE
                "sync" -> FilmPay.SYNC
                else -> FilmPay.UNKNOW
            }

        @SerializedName("tagName")
        val tagName: String = ""

        @SerializedName("time")
        val time: String = ""
    }

    @SerializedName("user")
    val user: User = User()

    @SerializedName("films")
    val films: List<Film> = emptyList()

    @SerializedName("filmsCommonOrder")
    val filmsCommonOrder: ArrayList<String> = arrayListOf()


    @Keep
    enum class Sync(value: Int) {
        NOT_SYNC(0),
        SYNC(1)
    }
}
