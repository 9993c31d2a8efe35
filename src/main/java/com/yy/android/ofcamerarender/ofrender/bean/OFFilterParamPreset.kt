/*
 * FACE_CENTER_X and FACE_CENTER_Y stand for the face centre's two coordinates.
 */
package com.yy.android.ofcamerarender.ofrender.bean

/**
 * A filter parameter whose value OFRender fills from the first detected face before rendering.
 */
enum class OFFilterParamPreset {
    FACE_CENTER_X,
    FACE_CENTER_Y
}
