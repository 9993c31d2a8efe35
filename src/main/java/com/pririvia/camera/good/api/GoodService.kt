/*
 * Declares the goods contract: two maps of button beans keyed by string (one also exposed as
 * LiveData), a loader that takes an activity and a response item list, and two lookups that turn a
 * film or film photo into a string-to-string price map.
 */
package com.pririvia.camera.good.api

import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import app.store.button.ButtonBean
import app.store.button.ButtonStyleBean
import com.pririvia.camera.netcenter.api.bean.FilmInfoRspItem

/**
 * Keeps the interface from being removed or renamed by code shrinking.
 */
@Keep
interface GoodService {

    /**
     * The LiveData itself may be null, so observers must check before subscribing.
     */
    fun getWXGoodsLiveData(): MutableLiveData<Map<String, ButtonStyleBean>>?

    fun getWXGoods(): Map<String, ButtonStyleBean>?

    fun getGPGoods(): Map<String, ButtonBean>?

    fun setGoodByOvoRsp(fragmentActivity: FragmentActivity, payGoods: List<FilmInfoRspItem>?)

    /**
     * Returns a non-null map; its keys and values are set by the implementation.
     */
    fun judgeFilmPrice(film: Film): Map<String, String>

    fun judgeFilmPriceWithTryState(filmPhotoBean: FilmPhotoBean): Map<String, String>

}
