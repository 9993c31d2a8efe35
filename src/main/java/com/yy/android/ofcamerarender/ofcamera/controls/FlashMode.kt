/*
 * The flash mode, stored as an integer code (off 0, on 1, auto 2). fromValue turns a stored code
 * back into a mode and falls back to off.
 */
package com.yy.android.ofcamerarender.ofcamera.controls

import app.callback.CaptureCallback

import kotlin.jvm.JvmStatic

/**
 * 闪光灯模式
 */
enum class FlashMode(val value: Int) : CaptureCallback {
    /**
     * 关闭
     */
    FLASH_OFF(0),

    /**
     * 开启
     */
    FLASH_ON(1),

    /**
     * 自动
     */
    FLASH_AUTO(2);

    companion object {
        @JvmStatic
        val DEFAULT = FLASH_OFF
        /**
         * 根据值生成对应的类型
         */
        fun fromValue(value: Int): FlashMode {
            // 2 gives FLASH_AUTO and 1 gives FLASH_ON. 0 and any unknown code, for example 5, give
            // DEFAULT, which is FLASH_OFF.
            return when (value) {
                FLASH_AUTO.value -> {
                    FLASH_AUTO
                }
                FLASH_ON.value -> {
                    FLASH_ON
                }
                else -> {
                    DEFAULT
                }
            }
        }
    }
}
