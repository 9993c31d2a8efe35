/*
 * Wraps a single nullable url string and has no other fields.
 */
package com.pririvia.camera.netcenter.api.bean

import androidx.annotation.Keep

@Keep
data class ProfileSampleGate (
	val url: String?
)
