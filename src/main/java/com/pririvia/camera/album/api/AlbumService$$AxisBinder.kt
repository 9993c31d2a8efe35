/*
 * Lets the axis lookup obtain an AlbumService, building a new AlbumServiceImpl on every call.
 */
package com.pririvia.camera.album.api

import app.album.AlbumServiceImpl
import tv.athena.core.axis.AxisProvider

class `AlbumService$$AxisBinder` : AxisProvider<AlbumService> {

    override fun buildAxisPoint(c: Class<AlbumService>): AlbumService {
        return AlbumServiceImpl()
    }
}
