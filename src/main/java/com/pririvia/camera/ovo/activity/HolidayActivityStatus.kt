/*
 * Maps the server's integer activity status codes onto four states.
 */
package com.pririvia.camera.ovo.activity

enum class HolidayActivityStatus(val value: Int) {
    DATA_ERROR(-1),
    NOT_BEGIN(0),
    IN_PROCESS(1),
    FINISH(9);

    companion object {

        /**
         * Null and unknown codes both become DATA_ERROR; for example, 2 maps to DATA_ERROR while 9
         * maps to FINISH.
         */
        fun fromValue(integer: Int?): HolidayActivityStatus {
            return when (integer) {
                DATA_ERROR.value -> HolidayActivityStatus.DATA_ERROR
                NOT_BEGIN.value -> HolidayActivityStatus.NOT_BEGIN
                IN_PROCESS.value -> HolidayActivityStatus.IN_PROCESS
                FINISH.value -> HolidayActivityStatus.FINISH
                else -> HolidayActivityStatus.DATA_ERROR
            }
        }

    }

}
