/*
 * Room row for one photo, stored in the photo table and Parcelable so it can be passed between
 * Android components.
 */
package com.pririvia.camera.data.api.bean

import android.os.Parcelable
import androidx.room.Entity
import kotlinx.android.parcel.Parcelize

/**
 * The key is the pair of id and film, so the same id can appear once under each film.
 */
@Parcelize
@Entity(tableName = "photo", primaryKeys = ["id", "film"])
data class Photo(
    var id: Long = 0,
    var film: Int = 0,
    var filmTip: String = "",
    var negative: String? = null,
    var original: String? = null,
    var effect: String? = null,
    var time: String? = null,
    var width: Int = 0,
    var height: Int = 0
) : Parcelable
