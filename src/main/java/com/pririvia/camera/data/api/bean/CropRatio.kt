/*
 * Stores each crop ratio as its first number divided by its second.
 */
package com.pririvia.camera.data.api.bean

/**
 * Description: 裁剪图片时的宽高比
 */
enum class CropRatio(val value: Float) {
    RATIO_1_1(1f),
    RATIO_6_7(6f / 7f),
    RATIO_2_3(2f / 3f),
    /**
     * Narrowest ratio here, about 0.353.
     */
    RATIO_6_17(6f / 17f),
    RATIO_3_4(3f / 4f)

}
