/*
 * Holds one compile-time constant: an effect file name string.
 */
package com.pririvia.camera.renderpicture.api.config

object RenderPictureConst {
    const val EFFECT_NAME = "effect0.ofeffect"
}
