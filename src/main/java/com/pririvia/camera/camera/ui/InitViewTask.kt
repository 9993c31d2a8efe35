package com.pririvia.camera.camera.ui

import com.pririvia.camera.init.api.InitService
import film.cache.FilmZipCache
import tv.athena.core.axis.Axis

internal suspend fun initViewTask(activity: CameraActivity) {
    Axis.getService(InitService::class.java)?.initRemoteData(activity)
    FilmZipCache.loadPreTakeFilters()
}
