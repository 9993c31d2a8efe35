/*
 * Runs screen startup data work in order: remote data initialisation, then a re-read of the
 * current film, then preloading of the pre-take filters.
 */
package com.pririvia.camera.camera.ui

import androidx.fragment.app.FragmentActivity
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.init.api.InitService
import film.cache.FilmZipCache
import tv.athena.core.axis.Axis

internal suspend fun initViewTask(activity: FragmentActivity) {
    Axis.getService(InitService::class.java)?.initRemoteData(activity)
    // The film sync rewrote the film rows: the screen re-reads the film in use.
    Axis.getService(DataService::class.java)?.getCommonViewModel(activity)?.queryCurrentFilmPhoto()
    FilmZipCache.loadPreTakeFilters()
}
