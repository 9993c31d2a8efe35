/*
 * Parcelable image record passed between screens; id and path may be null, and the sizes default
 * to 0.
 */
package com.pririvia.camera.album.api.bean

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Image(
    var id: Long?,
    var path: String?,
    var width: Float = 0f,
    var height: Float = 0f
) : Parcelable
