/*
 * Names two camera-box icon styles, 135 and 120, separate from album styles.
 */
package com.pririvia.camera.data.api.bean

/**
 * Description: 注意：此样式是指，相机盒子内部图标样式，不是相册样式
 */
enum class CameraBoxInsideStyle {
    STYLE_135, STYLE_120
}
