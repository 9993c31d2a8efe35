/*
 * Maps integer activity codes to May Day promotion states, using the same codes as
 * HolidayActivityStatus.
 */
package com.pririvia.camera.ovo.activity

enum class MayDay2021Status(val value: Int) {
    DATA_ERROR(-1),
    NOT_BEGIN(0),
    IN_PROCESS(1),
    FINISH(9);

    companion object {

        /**
         * Null or any unlisted code, such as 5, maps to DATA_ERROR.
         */
        fun fromValue(integer: Int?): MayDay2021Status {
            return when (integer) {
                DATA_ERROR.value -> MayDay2021Status.DATA_ERROR
                NOT_BEGIN.value -> MayDay2021Status.NOT_BEGIN
                IN_PROCESS.value -> MayDay2021Status.IN_PROCESS
                FINISH.value -> MayDay2021Status.FINISH
                else -> MayDay2021Status.DATA_ERROR
            }
        }

    }

}
