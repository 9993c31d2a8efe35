/*
 * Four quarter turns; degree is 90 times the ordinal, so ROTATE_270 is 270f.
 */
package com.pririvia.camera.camera.util

/**
 * The screen rotation the views follow; degree is the rotation applied to a view so that it
 * stays upright.
 */
enum class Angle(val degree: Float) {
    ROTATE_0(0f),
    ROTATE_90(90f),
    ROTATE_180(180f),
    ROTATE_270(270f)
}
