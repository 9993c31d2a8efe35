/*
 * Sly message that reports an upload album result for a uuid, with optional code and text.
 */
package com.pririvia.camera.album.api.event

import tv.athena.core.sly.SlyMessage

data class UploadFilmAlbumResultEvent(
    val uuid: String,
    val code: String?,
    val msg: String?
) : SlyMessage
