/*
 * Declares the film download contract: suspending calls start a download or report its
 * DownloadType, while a registered handler receives integer progress values until it is removed.
 */
package com.pririvia.camera.ovo.api

import androidx.annotation.Keep

@Keep
interface DownloadFilmService {

    suspend fun startDownloadFilm(downloadOriginType: DownloadOriginType)

    fun setRefreshProgressCallBack(handler: (Int) -> Unit)

    fun removeRefreshProgressCallBack()

    suspend fun getDownloadStatus(): DownloadType

    fun getCurrentProgress(): Int

    fun autoStartDownloadFilm()
}
