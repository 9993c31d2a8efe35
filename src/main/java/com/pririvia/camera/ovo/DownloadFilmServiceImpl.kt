/*
 * Registers the DownloadFilmService implementation, with each method forwarding to the
 * DownloadFilmUtil object, so download state, progress and the progress callback live there rather
 * than in this instance.
 */
package com.pririvia.camera.ovo

import com.pririvia.camera.ovo.api.DownloadFilmService
import com.pririvia.camera.ovo.api.DownloadOriginType
import com.pririvia.camera.ovo.api.DownloadType
import com.pririvia.camera.ovo.util.DownloadFilmUtil
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = DownloadFilmService::class)
class DownloadFilmServiceImpl : DownloadFilmService {
    override fun autoStartDownloadFilm() {
        DownloadFilmUtil.autoStartDownloadFilm()
    }

    override suspend fun startDownloadFilm(type: DownloadOriginType) {
        DownloadFilmUtil.startDownloadFilm(type)
    }

    override suspend fun getDownloadStatus(): DownloadType {
        return DownloadFilmUtil.getDownloadStatus()
    }

    override fun setRefreshProgressCallBack(callback: (Int) -> Unit) {
        DownloadFilmUtil.setProgressCallBack(callback)
    }

    override fun getCurrentProgress(): Int {
        return DownloadFilmUtil.getDownloadProgress()
    }

    override fun removeRefreshProgressCallBack() {
        // Removal swaps in a lambda that does nothing instead of clearing the callback, so later
        // progress reports reach no listener.
        DownloadFilmUtil.setProgressCallBack {  }
    }
}
