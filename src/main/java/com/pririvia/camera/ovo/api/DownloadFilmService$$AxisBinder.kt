/*
 * Supplies OvoService's sibling, DownloadFilmService, through the axis provider: each
 * buildAxisPoint call constructs a new DownloadFilmServiceImpl and ignores the class argument.
 */
package com.pririvia.camera.ovo.api

import com.pririvia.camera.ovo.DownloadFilmServiceImpl

import tv.athena.core.axis.AxisProvider

class `DownloadFilmService$$AxisBinder` : AxisProvider<DownloadFilmService> {
    override fun buildAxisPoint(clazz: Class<DownloadFilmService>): DownloadFilmService {
        return DownloadFilmServiceImpl()
    }
}
