/*
 * CameraWheel and CountDownView show an image only for ids above 0.
 */
package com.pririvia.camera.camera.util.cameraSkin

/**
 * NONE marks a skin asset that a skin does not have; real resource ids are above it.
 */
enum class SkinRes(val value: Int) {
    NONE(0)
}
