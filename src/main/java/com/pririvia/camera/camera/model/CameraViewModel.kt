/*
 * Holds the camera screen's film state as LiveData and fills it from a common view model fetched
 * through Axis. init must run first: it stores that model, observes the current film photo and the
 * camera film photo list against the activity, and starts a purchase restore when a stored token
 * exists. Each current film photo is posted and its film applied, which resets and seeds the
 * render params when the film tip changes. useFilm and hideFilmAsync run on IO and do nothing
 * useful while the common model is null, as it is before init and after onCleared.
 */
package com.pririvia.camera.camera.model

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.util.CoroutineScopeKit
import com.pririvia.camera.camera.util.Angle
import com.pririvia.camera.common.api.bean.ErrorType
import com.pririvia.camera.common.util.exception.FimoException
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.netcenter.api.NetCenterService
import com.pririvia.camera.netcenter.api.bean.UserCommonRsp
import com.pririvia.camera.netcenter.api.bean.UserSyncData
import com.pririvia.camera.renderpicture.api.RenderPictureService
import com.pririvia.camera.renderpicture.helper.Tse50FilmRenderHelper
import com.pririvia.camera.usecenter.api.UserCenterService
import app.camera.util.RxBus
import app.device.AppPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis

class CameraViewModel : ViewModel() {

    /**
     * Set only by init and cleared in onCleared; every call through it is skipped while null.
     */
    private var commonViewModel: ICommonViewModel? = null

    val filmData = MutableLiveData<Film>()
    val filmPhotoData = MutableLiveData<FilmPhotoBean>()//使用中的胶卷
    var loadingData = MutableLiveData<Boolean>(false)
    val filmListData = MutableLiveData<List<Film>>()
    val filmPhotoListData = MutableLiveData<List<FilmPhotoBean>>()
    val angleData = MutableLiveData<Angle>(Angle.ROTATE_0)
    var indexData = MutableLiveData<Int>(0)
    val textData = MutableLiveData<String>("0")

    /**
     * Render parameters for the current film; null until putParam adds one, and reset to null by
     * applyFilm when the film tip changes.
     */
    var params: HashMap<String, String>? = null

    val text: String? get() = textData.value


    val filmPhoto: FilmPhotoBean? get() = filmPhotoData.value
    val film: Film? get() = filmData.value
    val angle: Angle? get() = angleData.value

    /**
     * The restore is skipped unless the stored user info has a non-empty token; it then runs on IO
     * in viewModelScope.
     */
    private fun restorePurchase(activity: FragmentActivity) {
        val token =
            Axis.getService(UserCenterService::class.java)?.getUserInfoFromSp()?.token
        if (token.isNullOrEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            Axis.getService(UserCenterService::class.java)?.purchaseRestore(activity)
        }
    }

    private fun applyFilm(film: Film) {
        // Comparing tips means posting the same film again keeps its params; switching from tip A
        // to a Tse50 film B clears them and then adds the blur and radius keys.
        if (filmData.value?.tip != film.tip) {
            //如果胶卷不同
            params = null
            if (film.isTse50Film) {//如果是Tse50系列
                // If the render service or its result is missing, the method returns here, so
                // params stay null and filmData is not posted.
                val tseEffectParam =
                    Axis.getService(RenderPictureService::class.java)
                        ?.getTseEffectParam(18)
                        ?: return
                putParam(Tse50FilmRenderHelper.blurKey, tseEffectParam.blur.toString())
                putParam(Tse50FilmRenderHelper.radiusKey, tseEffectParam.radius.toString())
            }

            if (film.isPrism100) {
                putParam("colorType", "0")
            }
        }
        // postValue lets this run from any thread; observers get the new film later on the main
        // thread.
        filmData.postValue(film)
    }


    private fun handleFilmPhoto(bean: FilmPhotoBean?) {
        when (bean) {
            // A missing current film photo is recorded as a film error in preferences and reported
            // on the bus instead of changing state.
            null -> {
                AppPreferences.instance.unknownError = ErrorType.FILM
                RxBus.getInstance().post("CAMERA_KEY_EXCEPTION", FimoException(ErrorType.FILM, "拍摄页胶卷未加载"))
            }
            else -> {
                filmPhotoData.postValue(bean)
                // A film photo without a film updates filmPhotoData only, leaving filmData and
                // params unchanged.
                bean.film?.let {
                    applyFilm(it)
                }
            }
        }
    }

    fun setAngle(angle: Angle) {
        angleData.postValue(angle)
    }


    /**
     * 使用胶卷
     * */
    suspend fun useFilm(tip: String, brought: Boolean? = null) {
        withContext(Dispatchers.IO) {

            //如果传入bought就不用判断,直接使用
            val hasBought = brought?.let {
                it
            } ?: let {
                when {
                    commonViewModel?.isBuyFilm(tip) == true -> {
                        true
                    }
                    else -> {
                        false
                    }
                }
            }

            when {
                // Bought films become the current film; others are only tried.
                hasBought -> {
                    commonViewModel?.setCurrentFilm(tip)
                }
                else -> {
                    commonViewModel?.tryFilm(tip)
                }
            }
        }
    }

    /**
     * Hides a film from the camera order, then sends the new common film order to the server; each
     * step ends the task quietly on a null or false result.
     */
    fun hideFilmAsync(tip: String) = CoroutineScopeKit.async(
        viewModelScope,
        Dispatchers.IO
    ) {
        val orderId = commonViewModel?.hideFilmCameraOrderAsync(tip)?.await()

        // This Boolean result must be true to go on; null and false both end the task.
        if (orderId == null) {
            return@async
        }
        if (!orderId) return@async
        // Stops when no user info is stored locally.
        Axis.getService(UserCenterService::class.java)?.getUserInfoFromSp() ?: return@async
        val commons = commonViewModel?.queryFilmCommonAsync()?.await()
        commons ?: return@async

        // Keeps the tips in the same order as the queried common films.
        val commonOrder: ArrayList<String> = ArrayList(commons.size)
        commonOrder.addAll(commons.map { f -> f.tip })

        //同步常用胶卷顺序到服务端
        try {
            val rsp: UserCommonRsp? = Axis.getService(NetCenterService::class.java)?.userAsync(
                UserSyncData().apply {
                    this.filmsCommonOrder = commonOrder
                }
            )?.await()
            LogUtils.i("常用胶卷同步服务端成功, $commonOrder")
        } catch (e: Exception) {
            LogUtils.i("常用胶卷同步服务端失败, $commonOrder")
        }
    }

    fun init(activity: AppCompatActivity) {

        this.commonViewModel = Axis.getService(DataService::class.java)
            ?.getCommonViewModel(activity)?.apply {

                queryBoughtFilmPhoto()

                queryCurrentFilmPhoto()
                    .observe(activity) {
                        handleFilmPhoto(it)//有就应用
                    }

                // On each new list, the list is posted and the common films are then queried and
                // posted to filmListData.
                queryCameraFilmPhotoList()
                    .observe(activity) { list ->
                        viewModelScope.launch {
                            filmPhotoListData.postValue(list)
                            queryFilmCommonAsync().await().also {
                                postFilmList(it)
                            }
                        }
                    }

                restorePurchase(activity)
            }
    }


    /**
     * Creates the map on first use; a repeated key overwrites its earlier value.
     */
    fun putParam(key: String, value: String) {
        if (params == null) {
            params = HashMap()
        }

        params!!.put(key, value)
    }

    /**
     * Reruns the bought query; does nothing before init.
     */
    fun refreshBoughtFilms() {
        commonViewModel?.queryBoughtFilmPhoto()
    }

    fun postFilmList(films: List<Film>) {
        filmListData.postValue(films)
    }

    override fun onCleared() {

        // Drops the reference so later calls through it are skipped.
        commonViewModel = null

        super.onCleared()
    }
}
