/*
 * Declares toPolaroid and toCamera with identical parameters; every parameter but the context has
 * a default, so callers may pass the context alone.
 */
package com.pririvia.camera.camera.api

import android.content.Context

import androidx.annotation.Keep

@Keep
interface CameraService {

    fun toPolaroid(context: Context, filmTip: String? = null, action: String? = null, changeCamera: Boolean = false, isTryUse: Boolean = false)

    fun toCamera(context: Context, filmTip: String? = null, action: String? = null, changeCamera: Boolean = false, isTryUse: Boolean = false)
}
