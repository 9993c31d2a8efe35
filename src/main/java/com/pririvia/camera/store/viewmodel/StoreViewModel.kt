/*
 * Holds store screen data as LiveData. The film map, price map and tab list live in the companion
 * object and are shared by all StoreViewModel instances, while the banner list belongs to each
 * instance. The post methods update them from any thread, and the getters return the shared
 * objects.
 */
package com.pririvia.camera.store.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.good.api.GoodService
import com.pririvia.camera.netcenter.api.bean.StoreBanner
import com.pririvia.camera.netcenter.api.bean.StoreTab

import tv.athena.core.axis.Axis

class StoreViewModel : ViewModel() {

    companion object {
        @JvmField
        val filmMapLiveData = MutableLiveData<Map<String, Film>>()

        @JvmField
        val filmPricesLiveData = MutableLiveData<Map<String, Map<String, String>>>()

        @JvmField
        val tabsLiveData = MutableLiveData<List<StoreTab>>()
    }

    val bannersLiveData = MutableLiveData<List<StoreBanner>>()

    fun postFilms(filmBeans: List<Film>) {
        val filmMap = mutableMapOf<String, Film>()
        filmBeans.forEach {
            filmMap[it.tip] = it
        }
        filmMapLiveData.postValue(filmMap)
    }

    fun postFilmPrices(list: List<FilmPhotoBean>?) {
        val pricesMap = mutableMapOf<String, Map<String, String>>()
        // An entry is kept only when the bean has a film, GoodService is registered and
        // judgeFilmPriceWithTryState returns a map. A null list posts an empty map, and a repeated
        // tip keeps the last price.
        list?.forEach { filmPhotoBean ->
            filmPhotoBean.film?.let { film ->
                Axis.getService(GoodService::class.java)?.judgeFilmPriceWithTryState(filmPhotoBean)
                    ?.let {
                        pricesMap[film.tip] = it
                    }
            }
        }

        filmPricesLiveData.postValue(pricesMap)
    }

    fun postTabs(list: List<StoreTab>) {
        tabsLiveData.postValue(list)
    }

    fun getFilmPricesLiveData(): MutableLiveData<Map<String, Map<String, String>>> = filmPricesLiveData

    fun getFilmMapLiveData(): MutableLiveData<Map<String, Film>> = filmMapLiveData

    fun getTabsLiveData(): MutableLiveData<List<StoreTab>> = tabsLiveData

    fun postBanners(list: List<StoreBanner>?) {
        // A null list is posted as is, so banner observers must accept null.
        bannersLiveData.postValue(list)
    }
}
