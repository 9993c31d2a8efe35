/*
 * Builds an Effect2 on a fixed archive path and effect name, and turns rotation, translation and
 * scale into named FilterParam entries. The base class gets a fresh empty parameter list, and init
 * adds an entry only for values that are not the identity, so calling it with all defaults gives
 * an empty list.
 */
package app.effect.config

import app.effect.size.Size2
import app.effect.texture.Texture
import app.render.model.FilterParam

class TransformEffect(
    rotate: Float = 0f, tranX: Int = 0, tranY: Int = 0, scaleX: Float = 1f, scaleY: Float = 1f,
    textures: ArrayList<Texture> = ArrayList(),
    textureSize: Size2 = Size2(-1, -1)
) : Effect2(
    "OFCameraRender/render/OCrop.zip",
    "effect0.ofeffect",
    ArrayList(),
    textures,
    textureSize
) {

    init {
        // Only values that differ from the identity transform are passed on
        if (rotate != 0f) {
            // Values are stored as strings, e.g. rotate 90f becomes "90.0" and tranX 15 becomes
            // "15".
            parameters?.add(FilterParam(KEY_ROTATE, rotate.toString()))
        }

        if (tranX != 0) {
            parameters?.add(FilterParam(KEY_TRAN_X, tranX.toString()))
        }
        if (tranY != 0) {
            parameters?.add(FilterParam(KEY_TRAN_Y, tranY.toString()))
        }

        if (scaleX != 1f) {
            parameters?.add(FilterParam(KEY_SCALE_X, scaleX.toString()))
        }

        if (scaleY != 1f) {
            parameters?.add(FilterParam(KEY_SCALE_Y, scaleY.toString()))
        }

    }

    companion object {
        const val KEY_ROTATE = "Rotate"
        const val KEY_TRAN_X = "TranX"
        const val KEY_TRAN_Y = "TranY"
        const val KEY_SCALE_X = "ScaleX"
        const val KEY_SCALE_Y = "ScaleY"
    }

}
