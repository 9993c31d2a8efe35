/*
 * Handles taps in the film album list. Both callbacks read the FilmPhotoBean at the tapped
 * position and log an event keyed by the film's tip. A row tap opens that film's album after a
 * permission check. A cover tap makes the film current, closes the list and posts
 * CAMERA_KEY_CLOSE_FILM_BOX.
 */
package com.pririvia.camera.album.ui.activity

import app.stats.StatisticsDispatcher
import app.camera.util.RxBus
import com.pririvia.camera.album.adapter.AllFilmAlbumItemAdapter
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.ICommonViewModel

class FilmAlbumClickListener(val adapter: AllFilmAlbumItemAdapter, val viewModel: ICommonViewModel?, val activity: AllFilmAlbumActivity) : AllFilmAlbumItemAdapter.ItemClickListener {

    override fun onItemClick(i: Int) {
        // The cast and the `!!` throw if the row is not a FilmPhotoBean with a film.
        val item = adapter.data[i] as FilmPhotoBean
        val filmAlbumMap = HashMap<String, String>()
        filmAlbumMap["key1"] = item.film!!.tip
        filmAlbumMap["key2"] = "FilmAlbum"
        StatisticsDispatcher.getInstance().logEventWithParams("20001", "1001", filmAlbumMap)
        AlbumActivity.launchWithCheckPermission(activity, item.film!!)
    }

    override fun onCoverClick(i: Int) {
        val item = adapter.data[i] as FilmPhotoBean
        val filmAlbumMap = HashMap<String, String>()
        filmAlbumMap["key1"] = item.film?.tip!!
        StatisticsDispatcher.getInstance().logEventWithParams("10003", "1003", filmAlbumMap)
        viewModel?.setCurrentFilm(item.film!!.tip)
        activity.onBackPressed()
        RxBus.getInstance().post("CAMERA_KEY_CLOSE_FILM_BOX", true)
    }
}
