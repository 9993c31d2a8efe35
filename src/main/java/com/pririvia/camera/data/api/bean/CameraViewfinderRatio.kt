package com.pririvia.camera.data.api.bean

/**
 * Description: 取景框宽高比
 */
enum class CameraViewfinderRatio { RATIO_1_1, RATIO_2_3, RATIO_6_17, RATIO_4_3 }
