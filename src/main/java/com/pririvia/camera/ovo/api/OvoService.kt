/*
 * Declares a service whose suspending getters return nullable config and film-info responses, each
 * with a refresh flag and an overload taking Resources. Plain getters return lists, LiveData,
 * sample gates and an update Dialog.
 */
package com.pririvia.camera.ovo.api

import android.app.Dialog
import android.content.Context
import android.content.res.Resources

import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData

import com.pririvia.camera.netcenter.api.bean.AlbumSampleGate
import com.pririvia.camera.netcenter.api.bean.CommonConfigRsp
import com.pririvia.camera.netcenter.api.bean.FilmInfoRsp
import com.pririvia.camera.netcenter.api.bean.ProfileSampleGate
import com.pririvia.camera.netcenter.api.bean.StoreBanner
import com.pririvia.camera.netcenter.api.bean.StoreTab
import com.pririvia.camera.netcenter.api.bean.UpdateVersion
import com.pririvia.camera.ovo.api.bean.OvoFilmLordeVoConfig

@Keep
interface OvoService {
    /**
     * Default arguments declared on an interface apply to every implementation, and overriding
     * functions may not redeclare them.
     */
    suspend fun getConfigRspData(refresh: Boolean = false): CommonConfigRsp?
    suspend fun getFilmInfoRspData(refresh: Boolean = false): FilmInfoRsp?
    suspend fun getConfigRspData(resource: Resources, refresh: Boolean = false): CommonConfigRsp?
    suspend fun getFilmInfoRspData(resource: Resources, refresh: Boolean = false): FilmInfoRsp?
    fun getFilmLordeVoConfigList(): List<OvoFilmLordeVoConfig>
    fun getBannerList(): List<StoreBanner>
    /**
     * Returned as MutableLiveData, so callers can both observe the store tab list and post new
     * values to it.
     */
    fun getStoreTabFilmList(): MutableLiveData<List<StoreTab>>
    fun getRealStoreTabFilmList(): MutableLiveData<List<StoreTab>>
    /**
     * Nullable, so callers must handle a missing gate.
     */
    fun getAlbumSampleGate(): AlbumSampleGate?
    fun getProfileSampleGate(): ProfileSampleGate?
    fun getUpdateDialog(context: Context, update: UpdateVersion): Dialog
}
