/*
 * Holds profile, subscription and film data for a sync, mirroring the shape of UserCommonRsp with
 * nullable fields. Every field starts null except increasePhoto, goodPrice and pay. Films here add
 * purchase detail such as orderId, a local price text and a location.
 */
package com.pririvia.camera.netcenter.api.bean

import androidx.annotation.Keep

import com.pririvia.camera.common.app.FilmPay
import com.pririvia.camera.common.app.UserSex
import com.pririvia.camera.netcenter.api.bean.data.UserSubscription

@Keep
class UserSyncData {
    var subscribe: UserSubscription? = null

    var user: User? = null
        get() = field
        set(value) {
            field = value
        }

    class User {
        /**
         * Holds the UserSex enum directly, not the raw code that UserCommonRsp.User maps.
         */
        var sex: UserSex? = null
            get() = field
            set(value) {
                field = value
            }
        var name: String? = null
            get() = field
            set(value) {
                field = value
            }

        var email: String? = null
            get() = field
            set(value) {
                field = value
            }
        var icon: String? = null
            get() = field
            set(value) {
                field = value
            }
        var location: String? = null
            get() = field
            set(value) {
                field = value
            }
        var phone: String? = null
            get() = field
            set(value) {
                field = value
            }
        var wx: String? = null
            get() = field
            set(value) {
                field = value
            }
    }

    /**
     * Null and an empty list stay distinct; nothing here turns one into the other.
     */
    var films: List<Film>? = null
        get() = field
        set(value) {
            field = value
        }

    var filmsCommonOrder: List<String>? = null
        get() = field
        set(value) {
            field = value
        }

    class Film {
        /**
         * Starts at 0 rather than null, so it has a value even when never set.
         */
        var increasePhoto: Int = 0
            get() = field
            set(value) {
                field = value
            }
        var goodId: String? = null
            get() = field
            set(value) {
                field = value
            }
        var goodName: String? = null
            get() = field
            set(value) {
                field = value
            }
        var tagName: String? = null
            get() = field
            set(value) {
                field = value
            }
        /**
         * Text price kept beside the numeric goodPrice, which is Double here but Float in
         * UserCommonRsp.Film.
         */
        var goodPriceLocal: String? = null
            get() = field
            set(value) {
                field = value
            }
        var orderId: String? = null
            get() = field
            set(value) {
                field = value
            }
        var location: String? = null
            get() = field
            set(value) {
                field = value
            }
        var goodPrice: Double = 0.0
            get() = field
            set(value) {
                field = value
            }
        /**
         * Defaults to FilmPay.SYNC, while UserCommonRsp.Film maps unknown codes to FilmPay.UNKNOW.
         */
        var pay: FilmPay = FilmPay.SYNC
            get() = field
            set(value) {
                field = value
            }
    }
}
