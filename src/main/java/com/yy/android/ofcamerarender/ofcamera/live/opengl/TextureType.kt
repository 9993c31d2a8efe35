package com.yy.android.ofcamerarender.ofcamera.live.opengl

import android.opengl.GLES11Ext
import android.opengl.GLES30

/**
 * @property SAMPLE_2D 普通二维纹理
 * @property EXTERNAL_OES 图片来自camera
 */
enum class TextureType(val value: Int) {
    /**
     * Plain 2D texture target; camera frames need the external OES target below.
     */
    SAMPLE_2D(GLES30.GL_TEXTURE_2D),

    EXTERNAL_OES(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
}
