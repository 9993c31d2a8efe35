/*
 * Preview or picture aspect ratios, each stored as a width-to-height Float. fromValue turns a
 * stored ratio back into a constant.
 */
package com.yy.android.ofcamerarender.ofcamera.controls

import app.callback.CaptureCallback

import kotlin.jvm.JvmStatic

/**
 * FULL holds -1, which marks full screen rather than a real ratio.
 */
enum class SizeMode(val value: Float) : CaptureCallback {

    /**
     * 1:1
     */
    SIZE_1_1(1f),

    /**
     * 3:2
     */
    SIZE_3_2(3f / 2),

    /**
     * 4:3
     */
    SIZE_4_3(4f / 3),

    /**
     * 16:9
     */
    SIZE_16_9(16f / 9),

    /**
     * 全屏
     */
    FULL(-1f);

    companion object {
        @JvmStatic
        val DEFAULT = SIZE_4_3
        /**
         * 根据值生成对应的类型
         */
        fun fromValue(value: Float): SizeMode {
            // Matching uses exact float equality. A ratio computed another way, for example
            // 1.3333f instead of 4f / 3, matches no branch and falls to DEFAULT, which is
            // SIZE_4_3.
            return when (value) {
                SIZE_1_1.value -> {
                    SIZE_1_1
                }

                SIZE_3_2.value -> {
                    SIZE_3_2
                }

                SIZE_4_3.value -> {
                    SIZE_4_3
                }

                SIZE_16_9.value -> {
                    SIZE_16_9
                }

                FULL.value -> {
                    FULL
                }

                else -> {
                    DEFAULT
                }
            }
        }
    }
}
