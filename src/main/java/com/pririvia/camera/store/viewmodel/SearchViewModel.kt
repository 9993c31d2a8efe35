/*
 * Holds film and price data for search as LiveData in the companion object, so all SearchViewModel
 * instances and Java callers of the static fields share the same three streams. The post methods
 * update them from any thread, and the getters hand out those shared objects.
 */
package com.pririvia.camera.store.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.good.api.GoodService

import tv.athena.core.axis.Axis

class SearchViewModel : ViewModel() {

    companion object {
        @JvmField
        val filmsLiveData = MutableLiveData<List<Film>>()

        @JvmField
        val filmPricesLiveData = MutableLiveData<Map<String, Map<String, String>>>()

        @JvmField
        val filmMapLiveData = MutableLiveData<Map<String, Film>>()
    }

    fun postFilms(filmBeans: List<Film>) {
        val filmMap = mutableMapOf<String, Film>()
        filmBeans.forEach {
            // Keyed by tip, so a later film with the same tip replaces an earlier one in the map,
            // while filmsLiveData keeps the whole list.
            filmMap[it.tip] = it
        }
        filmMapLiveData.postValue(filmMap)
        filmsLiveData.postValue(filmBeans)
    }

    fun postFilmPrices(list: List<FilmPhotoBean>?) {
        val pricesMap = mutableMapOf<String, Map<String, String>>()
        // A null list posts an empty map.
        list?.forEach { filmPhotoBean ->
            filmPhotoBean.film?.let { film ->
                Axis.getService(GoodService::class.java)?.judgeFilmPriceWithTryState(filmPhotoBean)
                    ?.let{
                        pricesMap[film.tip] = it
                    }
            }
        }

        filmPricesLiveData.postValue(pricesMap)
    }

    fun getFilmMapLiveData(): MutableLiveData<Map<String, Film>> = filmMapLiveData

    fun getFilmPricesLiveData(): MutableLiveData<Map<String, Map<String, String>>> = filmPricesLiveData

    fun getFilmsLiveData(): MutableLiveData<List<Film>> = filmsLiveData

}
