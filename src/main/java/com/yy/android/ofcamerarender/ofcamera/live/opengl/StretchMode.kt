package com.yy.android.ofcamerarender.ofcamera.live.opengl

import android.opengl.GLES30

/**
 * @property EDGE 边缘拉伸
 * @property REPEAT 重复绘制
 * @property MIRROR 边缘反转镜像
 */
enum class StretchMode(val value: Int) {

    //边缘拉伸
    EDGE(GLES30.GL_CLAMP_TO_EDGE),

    //重复绘制
    REPEAT(GLES30.GL_REPEAT),

    //边缘反转镜像
    MIRROR(GLES30.GL_MIRRORED_REPEAT);
}
