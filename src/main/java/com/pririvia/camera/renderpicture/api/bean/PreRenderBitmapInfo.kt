/*
 * Pairs a bitmap with an angle and a recycle flag.
 */
package com.pririvia.camera.renderpicture.api.bean

import android.graphics.Bitmap

data class PreRenderBitmapInfo(val bitmap: Bitmap, val angle: Int = 0, val isNeedRecycle: Boolean = false)
