/*
 * Pairs single or multiple crop selection with an integer code, 1 or 2.
 */
package com.pririvia.camera.data.api.bean

/**
 * Description: 裁剪图片时的数量限制单选多选
 */
enum class CropNumberOfSelect(val value: Int) {
    CROP_ONE(1), CROP_MORE(2)
}
