/*
 * The camera facing, stored as an integer code (back 0, front 1). fromValue turns a stored code
 * back into a constant.
 */
package com.yy.android.ofcamerarender.ofcamera.controls

import app.callback.CaptureCallback

import kotlin.jvm.JvmStatic

/**
 * 摄像头方向
 */
enum class FacingMode(val value: Int) : CaptureCallback {
    //后置摄像头
    FACING_BACK(0),
    //前置摄像头
    FACING_FRONT(1);

    companion object {
        @JvmStatic
        val DEFAULT = FACING_BACK
        /**
         * 根据值生成对应的类型
         */
        fun fromValue(value: Int): FacingMode {
            // Only 1 maps to FACING_FRONT. Every other integer, unknown ones included, gives
            // DEFAULT, which is FACING_BACK.
            return when (value) {
                FACING_FRONT.value -> {
                    FACING_FRONT
                }
                else -> {
                    DEFAULT
                }
            }
        }
    }
}
