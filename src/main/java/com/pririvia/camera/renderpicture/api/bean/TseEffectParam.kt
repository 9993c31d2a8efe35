/*
 * Values returned by getTseEffectParam; only blur is required, the rest default to zero.
 */
package com.pririvia.camera.renderpicture.api.bean

data class TseEffectParam(val blur: Float, val radius: Float = 0f, val rotate: Float = 0f, val depth: Float = 0f)
