package com.pririvia.camera.camera.ui

import com.pririvia.camera.album.api.AlbumService
import com.pririvia.camera.data.api.bean.Film
import kotlin.jvm.internal.Ref
import tv.athena.core.axis.Axis

/**
 * Flow body for [CameraActivity.turnToAlbumActivity].
 * Opens the album for the film held in [film].
 */
internal fun turnToAlbumFlow(activity: CameraActivity, film: Ref.ObjectRef<Film>) {
    // Nothing opens when AlbumService is not registered; the third argument is always 1.
    Axis.getService(AlbumService::class.java)?.toAlbum(activity, film.element, 1)
}
