/*
 * Carries optional IntBuffer pixels, dimensions and a render id, defaulting to null and zero.
 */
package com.pririvia.camera.renderpicture.api.bean

import java.nio.IntBuffer

data class PreRenderInfo(val data: IntBuffer? = null, val width: Int = 0, val height: Int = 0, val renderId: Int = 0)
