/*
 * Maps each error kind to a fixed integer code from 0 to 3.
 */
package com.pririvia.camera.common.api.bean

enum class ErrorType(val value: Int) {
    NOTHING(0),
    FILM(1),
    STORAGE(2),
    UNKNOWN(3);

    companion object {
        /**
         * Any code other than 1, 2 or 3, including negative or unknown ones, decodes to NOTHING.
         */
        fun fromValue(value: Int) =
            when (value) {
                1 -> FILM
                2 -> STORAGE
                3 -> UNKNOWN
                else -> NOTHING
            }
    }
}
