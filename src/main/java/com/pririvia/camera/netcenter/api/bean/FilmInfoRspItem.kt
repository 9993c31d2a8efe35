/*
 * Holds one film entry as a data class whose constructor properties are all nullable, so any of
 * them may be absent; every field is read-only except effect and videoFilter, which default to
 * null and can be assigned after construction.
 */
package com.pririvia.camera.netcenter.api.bean

import androidx.annotation.Keep

@Keep
data class FilmInfoRspItem(
    val animatic: ArrayList<String>?,
    val animaticName: ArrayList<String>?,
    val color: String?,
    val colorTpt: String?,
    val cover: ArrayList<String>?,
    val cover2d: ArrayList<String>?,
    val desc: String?,
    val descImage: List<String>?,
    val doubleSize: Int?,
    val importVideo: Int?,
    val filmBaseType: Int?,
    val isPurchase: Int?,
    val filmNegativeType: Int?,
    val fromNew: Int?,
    val id: Int?,
    val image: ArrayList<String>?,
    val iso: String?,
    val material: String?,
    val md5: String?,
    val name: String?,
    val number: Int?,
    val ISO: String?,
    val picture: String?,
    val place: String?,
    val platform: String?,
    val previewImage: ArrayList<String>?,
    val price: Float?,
    val scene: ArrayList<String>?,
    val shareTemplateType: String?,
    val special: String?,
    val status: Int?,
    val tag: String?,
    val theme: ArrayList<String>?,
    val tip: String?,
    val topPoster: ArrayList<String>?,
    val vendor: String?,
    val year: String?,
    val zipUrl: String?,

    var effect: Effect? = null,
    var videoFilter: VideoFilter? = null
)
