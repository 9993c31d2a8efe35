/*
 * The HDR setting, stored as an integer code (off 0, on 1). fromValue restores it and treats any
 * unknown code as off.
 */
package com.yy.android.ofcamerarender.ofcamera.controls

import app.callback.CaptureCallback

import kotlin.jvm.JvmStatic

/**
 * HDR模式
 */
enum class HdrMode(val value: Int) : CaptureCallback {
    OFF(0),
    ON(1);

    companion object {
        @JvmStatic
        val DEFAULT = OFF
        /**
         * 根据值生成对应的类型
         */
        fun fromValue(value: Int): HdrMode {
            // Only 1 gives ON. Any other value, including negatives, gives DEFAULT, which is OFF.
            return when (value) {
                ON.value -> {
                    ON
                }
                else -> {
                    DEFAULT
                }
            }
        }
    }
}
