/*
 * Keeps film and photo data for the home screen in three LiveData fields held by the companion:
 * the current film, the bought films and the camera list. Because they live in the companion,
 * every instance and the package-level accessors share the same values. Most public methods start
 * a coroutine from createScope, run a repository call or a task function, and return the result
 * through a new LiveData or a Deferred. Write operations update the repository first and then
 * re-run the queries that post to the shared LiveData. Each film-with-photos bean is built by
 * createFilmPhotoBean from the film's tip and an optional tag id.
 */
package com.pririvia.camera.data

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.camera.util.RxBus
import app.config2.ConfigConstants
import film.FilmOrder
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.viewmodel.BaseViewModel
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.data.api.bean.IFilmPhotoRepository
import com.pririvia.camera.data.api.bean.Photo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import tv.athena.core.axis.Axis

/**
 * @description：首页 通用相关 功能类
 */
class CommonViewModel(application: Application) : BaseViewModel(application), ICommonViewModel {

    companion object {
        /**
         * Resolved once, when the companion is first initialised; the !! makes that first use
         * throw if Axis returns null for IFilmPhotoRepository.
         */
        val filmPhotoRepository: IFilmPhotoRepository = Axis.getService(IFilmPhotoRepository::class.java)!!
        /**
         * These three fields are written only with postValue from background coroutines, so
         * observers get the new value later on the main thread, not when the task returns.
         */
        val currentFilmPhoto = MutableLiveData<FilmPhotoBean>()
        val boughtFilmPhotos = MutableLiveData<ArrayList<FilmPhotoBean>>()
        val cameraFilmPhotos = MutableLiveData<ArrayList<FilmPhotoBean>>()

        /**
         * With a null tagId, photos are queried by the tip alone; otherwise the overload that also
         * takes the tag id is used. Most callers in this file pass 5, while the by-tip queries
         * pass null.
         */
        internal fun createFilmPhotoBean(film: Film, tagId: Int?): FilmPhotoBean {
            val photos = if (tagId == null) {
                filmPhotoRepository.queryPhotoByFilmTip(film.tip)
            } else filmPhotoRepository.queryPhotoByFilmTip(film.tip, tagId)
            return FilmPhotoBean(film, photos)
        }
    }

    /**
     * Added to every scope built by createScope, so uncaught exceptions from launch go here;
     * coroutines started with async keep their exception in the Deferred until await instead.
     */
    private val exceptionHandler = CommonExceptionHandler()

    private fun Film.createFilmPhotoBean(tagId: Int?) = createFilmPhotoBean(this, tagId)

    /**
     * 创建CoroutineScope
     */
    private fun createScope(dispatcher: CoroutineDispatcher = Dispatchers.Default): CoroutineScope {
        // Adding to viewModelScope keeps its Job, so these coroutines are cancelled when the view
        // model is cleared; only the dispatcher is swapped, Default unless a caller passes
        // another.
        return viewModelScope + dispatcher + exceptionHandler
    }

    /**
     * 查询所有已经购买的胶卷的ID
     */
    override fun boughtFilmsGoodTip(): ArrayList<String> {
        // Reads only the cached boughtFilmPhotos value, so it returns an empty list until
        // queryBoughtFilmPhoto has posted. A film counts only when isBuy is true and isPurchase is
        // 1, which is stricter than filmListOfUser.
        val result = ArrayList<String>()
        boughtFilmPhotos.value?.let {
            it.forEach { filmPhotoBean ->
                if (filmPhotoBean.film!!.isBuy && filmPhotoBean.film!!.isPurchase == 1) {
                    result.add(filmPhotoBean.film!!.tip)
                }
            }
        }
        return result
    }

    /**
     * 购买胶卷
     */
    override fun buyFilm(tip: String): LiveData<Film> {
        // Nothing is posted to result if the tip has no film or no current film is set, because
        // either !! throws and the coroutine ends in the exception handler.
        val result = MutableLiveData<Film>()
        createScope().launch {
            val film = filmPhotoRepository.queryFilmByTip(tip)!!
            LogUtils.i("准备需要购买的胶卷：${film.name}, isBuy: ${film.isBuy}, order: ${film.order}")
            film.isBuy = true
            film.isTry = false
            // Gives the bought film the same top value that resetFilm gives to the first film of
            // the init list.
            film.order = FilmOrder.maxOrder
            filmPhotoRepository.updateFilm(film)
            // This has to be read after updateFilm but before the refreshes, which may replace
            // currentFilmPhoto.
            val currentTip = currentFilmPhoto.value?.film?.tip!!
            if (tip == currentTip) {
                LogUtils.i("购买当前胶卷")
                queryCurrentFilmPhoto()
            } else {
                LogUtils.i("购买非当前胶卷")
                setCurrentFilm(currentTip)
            }
            // Each refresh launches its own coroutine, so result can be posted before the shared
            // lists have new values.
            queryBoughtFilmPhoto()
            queryCameraFilmPhotoList()
            result.postValue(film)
        }
        return result
    }

    /**
     * 删除照片
     */
    override fun deletePhotos(photos: ArrayList<Photo>): LiveData<Int> {
        // Stays empty until deletePhotosTask posts a count into it.
        val result = MutableLiveData<Int>()
        createScope().launch {
            deletePhotosTask(photos, result, this@CommonViewModel)
        }
        return result
    }

    /**
     * 删除照片-异步
     */
    override fun deletePhotosAsync(photos: ArrayList<Photo>): Deferred<Int> {
        // Unlike deletePhotos, any failure is rethrown from await and does not go to
        // exceptionHandler.
        return createScope().async {
            deletePhotosAsyncTask(photos, this@CommonViewModel)
        }
    }

    /**
     * 用户已经购买的的胶卷ID
     */
    override fun filmListOfUser(): ArrayList<String> {
        // Reads the cached bought list, so it is empty before the first queryBoughtFilmPhoto.
        // Unlike boughtFilmsGoodTip, isPurchase is not checked.
        val result = ArrayList<String>()
        boughtFilmPhotos.value?.let {
            it.forEach { filmPhotoBean ->
                if (filmPhotoBean.film!!.isBuy) {
                    result.add(filmPhotoBean.film!!.tip)
                }
            }
        }
        return result
    }

    /**
     * 隐藏胶卷在相机中的排序
     */
    override fun hideFilmCameraOrder(tip: String): LiveData<Boolean> {
        // Starts at false, so observers get a value at once, before the task has run.
        val result = MutableLiveData(false)
        createScope().launch {
            hideFilmCameraOrderTask(tip, result, this@CommonViewModel)
        }
        return result
    }

    /**
     * 隐藏胶卷在相机中的排序-异步
     */
    override fun hideFilmCameraOrderAsync(tip: String): Deferred<Boolean> {
        return createScope().async {
            hideFilmCameraOrderAsyncTask(tip, this@CommonViewModel)
        }
    }

    /**
     * 根据胶卷的ID增加其编号
     */
    override fun increaseCameraIndex(tip: String) {
        // Fire-and-forget: callers get no signal when the index change is done.
        createScope().launch {
            increaseCameraIndexTask(tip, this@CommonViewModel)
        }
    }

    /**
     * 插入照片
     */
    override fun insertPhoto(photo: Photo) {
        // The insert runs on the caller's thread. The current film is re-queried only when the
        // photo belongs to it. For example, if the current tip is "A" and the photo's filmTip is
        // "B", only the bought and camera lists are refreshed.
        filmPhotoRepository.insertPhoto(photo)
        val currentTip = currentFilmPhoto.value?.film?.tip
        if (currentTip != null && photo.filmTip == currentTip) {
            queryCurrentFilmPhoto()
        }
        queryBoughtFilmPhoto()
        queryCameraFilmPhotoList()
    }

    /**
     * 查看胶卷是否已经购买：true表示已经购买
     */
    override suspend fun isBuyFilm(tip: String): Boolean {
        // Switches to Default, so it can be called from the main thread; the work is done by
        // isBuyFilmTask.
        return withContext(Dispatchers.Default) {
            isBuyFilmTask(tip)
        }
    }

    /**
     * 查询所有的胶卷
     */
    override fun queryAllFilm(): MutableLiveData<List<Film>> {
        val result = MutableLiveData<List<Film>>()
        createScope().launch {
            queryAllFilmTask(result)
        }
        return result
    }

    /**
     * 查询所有的照片
     */
    override fun queryAllPhoto(): MutableLiveData<List<Photo>> {
        val result = MutableLiveData<List<Photo>>()
        createScope().launch {
            queryAllPhotoTask(result)
        }
        return result
    }

    /**
     * 查询所有购买胶卷的GoodTip/tip
     */
    override fun queryAllPurchaseGoodTip(): LiveData<ArrayList<String>> {
        val result = MutableLiveData<ArrayList<String>>()
        createScope().launch {
            queryAllPurchaseGoodTipTask(result)
        }
        return result
    }

    /**
     * 查询已经购买的胶卷和照片列表
     */
    override fun queryBoughtFilmPhoto(): MutableLiveData<ArrayList<FilmPhotoBean>> {
        // Returns the shared LiveData at once, so an observer first sees the previous list and
        // then the one posted by the task.
        createScope().launch {
            queryBoughtFilmPhotoTask()
        }
        return boughtFilmPhotos
    }

    /**
     * 查询从相机界面展示的胶卷和照片列表
     */
    override fun queryCameraFilmPhotoList(): MutableLiveData<ArrayList<FilmPhotoBean>> {
        createScope().launch {
            queryCameraFilmPhotoListTask()
        }
        return cameraFilmPhotos
    }

    /**
     * 获取当前胶卷和照片
     */
    override fun queryCurrentFilmPhoto(): MutableLiveData<FilmPhotoBean> {
        createScope().launch {
            queryCurrentFilmPhotoTask()
        }
        return currentFilmPhoto
    }

    /**
     * 根据胶卷的的ID（tip）获取胶卷
     */
    override fun queryFilmByTip(tip: String): MutableLiveData<Film> {
        val result = MutableLiveData<Film>()
        createScope().launch {
            queryFilmByTipTask(result, tip)
        }
        return result
    }

    /**
     * 根据胶卷的的ID（tip）获取胶卷-异步
     */
    override fun queryFilmByTipAsync(tip: String): Deferred<Film?> {
        return createScope().async {
            queryFilmByTipAsyncTask(tip)
        }
    }

    /**
     * 查询从相机界面展示的胶卷
     */
    override fun queryFilmCommon(): MutableLiveData<List<Film>> {
        val result = MutableLiveData<List<Film>>()
        createScope().launch {
            queryFilmCommonTask(result)
        }
        return result
    }

    /**
     * 查询从相机界面展示的胶卷-异步
     */
    override fun queryFilmCommonAsync(): Deferred<List<Film>> {
        return createScope().async {
            queryFilmCommonAsyncTask()
        }
    }

    /**
     * 查询胶卷上的照片
     */
    override fun queryFilmPhoto(
        list: List<Film>,
        tagId: Int
    ): Deferred<MutableList<FilmPhotoBean>> {
        // The tagId is passed on as the tag for every film's photo query.
        return createScope().async {
            queryFilmPhotoTask(list, tagId)
        }
    }

    /**
     * 查询胶卷和对应的照片
     */
    override fun queryFilmPhotoByFilmTip(tip: String): MutableLiveData<FilmPhotoBean> {
        val result = MutableLiveData<FilmPhotoBean>()
        createScope().launch {
            queryFilmPhotoByFilmTipTask(tip, result)
        }
        return result
    }

    /**
     * 查询胶卷和对应的照片
     */
    override fun queryFilmPhotoByFilmTipAsync(tip: String): Deferred<FilmPhotoBean?> {
        return createScope().async {
            queryFilmPhotoByFilmTipAsyncTask(tip)
        }
    }

    /**
     * 根据关键字搜索胶卷
     */
    override fun querySearchFilms(keyWord: String): MutableLiveData<List<Film>> {
        val result = MutableLiveData<List<Film>>()
        createScope().launch {
            querySearchFilmsTask(keyWord, result)
        }
        return result
    }

    /**
     * 重置胶卷
     */
    override fun resetFilm(): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        createScope().launch {
            val filmInitCanUseList =
                ConfigConstants.config.filmInitCanUseList
            // Walks every film and writes each one back with updateFilm, whether or not any field
            // changed.
            val filmList = filmPhotoRepository.queryFilmAll()
            filmList.forEach {
                // Films with isPurchase 1 always go back to order 0, even if their tip is in
                // filmInitCanUseList.
                if (it.isPurchase == 1) {
                    it.isTry = false
                    it.isBuy = false
                    it.isUse = false
                    it.commonOrder = 0
                    it.order = 0
                } else {
                    it.isTry = false
                    it.isBuy = false
                    it.isUse = false
                    it.commonOrder = 0
                    // The order comes from the tip's position in the init list. For a list [a, b,
                    // c]: a gets maxOrder, b gets maxOrder-1 and c gets maxOrder-2; tips not in
                    // the list get 0.
                    it.order =
                        if (filmInitCanUseList.indexOf(it.tip) >= 0) {
                            FilmOrder.maxOrder - filmInitCanUseList.indexOf(it.tip)
                        } else {
                            0
                        }
                    // Only the first film of the init list reaches maxOrder, so it is the only
                    // film marked in use. If the list is empty, no film is marked.
                    if (it.order == FilmOrder.maxOrder) {
                        it.isUse = true
                    }
                }
                // Every film loses its tag name, whichever branch it took.
                it.tagName = null
                filmPhotoRepository.updateFilm(it)
            }
            queryCurrentFilmPhoto()
            queryBoughtFilmPhoto()
            queryCameraFilmPhotoList()
            result.postValue(true)
        }
        return result
    }

    /**
     * 恢复购买
     */
    override fun restoreFilm(
        tips: ArrayList<String>
    ): MutableLiveData<Boolean> {
        val result = MutableLiveData(false)
        createScope().launch {
            val filmList = filmPhotoRepository.queryFilmAll()
            filmList.forEach {
                // With tips ["x"]: if film x is not bought, it becomes bought with hasGet 1; a
                // film y with isPurchase 1 and not in tips is marked not bought; a film z with
                // isPurchase 0 and not in tips keeps its state.
                if (tips.indexOf(it.tip) >= 0 && !it.isBuy) {
                    it.isBuy = true
                    it.isTry = false
                    it.hasGet = 1
                } else if (tips.indexOf(it.tip) < 0 && it.isPurchase == 1) {
                    it.isBuy = false
                    it.hasGet = 0
                }
                filmPhotoRepository.updateFilm(it)
            }
            // Only the bought and current data are refreshed here; cameraFilmPhotos is not
            // re-queried.
            queryBoughtFilmPhoto()
            queryCurrentFilmPhoto()
            result.postValue(true)
        }
        return result
    }

    /**
     * 更新当前胶卷
     */
    override fun setCurrentFilm(tip: String) {
        createScope().launch {
            setCurrentFilmAction(tip)
        }
    }

    /**
     * 设置常用胶卷
     */
    override fun setFilmCommon(
        list: ArrayList<String>,
        includeNotBought: Boolean
    ): MutableLiveData<Boolean> {
        val result = MutableLiveData(false)
        createScope().launch {
            val filmList = filmPhotoRepository.queryFilmAll()
            filmList.forEach {
                // Every film's commonOrder is cleared first, so tips missing from list drop out of
                // the common set.
                it.commonOrder = 0
                // A film not bought is ranked only when includeNotBought is true. For list [p, q],
                // p gets maxOrder and q gets maxOrder-1.
                if (it.isBuy || includeNotBought) {
                    val index = list.indexOf(it.tip)
                    if (index >= 0) {
                        it.commonOrder = FilmOrder.maxOrder - index
                    }
                }
                filmPhotoRepository.updateFilm(it)
            }
            queryCameraFilmPhotoList()
            result.postValue(true)
        }
        return result
    }

    /**
     * 试用胶卷
     */
    override fun tryFilm(tip: String): LiveData<Film> {
        val result = MutableLiveData<Film>()
        createScope().launch {
            tryFilmAction(tip, result)
        }
        return result
    }

    override fun updateFilmTagName(
        tip: String,
        tagName: String,
        filmName: String
    ): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        createScope().launch {
            updateFilmTagNameAction(tip, tagName, result)
        }
        return result
    }

    /**
     * 更新照片
     */
    override fun updatePhoto(photo: Photo) {
        // Like insertPhoto, this runs on the caller's thread, but only the current film is
        // refreshed, never the lists.
        filmPhotoRepository.updatePhoto(photo)
        val currentTip = currentFilmPhoto.value?.film?.tip
        if (currentTip != null && photo.filmTip == currentTip) {
            queryCurrentFilmPhoto()
        }
    }

    /**
     * 更新胶卷的呢称
     */
    override fun updateFilmTagName(
        tipAndTag: Map<String, String>
    ): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        createScope().launch {
            updateFilmTagNamesAction(tipAndTag, result)
        }
        return result
    }

    /**
     * 排序后，查询 已购买 列表
     */
    private fun queryBoughtFilmPhotoTask() {
        val queryFilmByBought = filmPhotoRepository.queryFilmByBought().toMutableList()
        // Sorting is skipped for zero or one film, since nothing can change order.
        if (queryFilmByBought.size > 1) {
            queryFilmByBought.sortWith(BoughtFilmOrderComparator())
        }
        val filmList = ArrayList<FilmPhotoBean>()
        queryFilmByBought.forEach { film ->
            filmList.add(film.createFilmPhotoBean(5))
        }
        // Replaces the whole shared list; every bean is built with tag 5.
        boughtFilmPhotos.postValue(filmList)
    }

    /**
     * 查询首页 相册列表
     */
    private fun queryCameraFilmPhotoListTask() {
        val filmDataList = ArrayList<FilmPhotoBean>()
        val commonTipList = mutableListOf<String>()
        // Common films come first, in the order the repository returns them, and are never capped.
        val filmCommonList = filmPhotoRepository.queryFilmByCommon()

        // 常用
        filmCommonList.forEach { film ->
            val filmPhotoBean = film.createFilmPhotoBean(5)
            commonTipList.add(film.tip)
            filmDataList.add(filmPhotoBean)
        }

        // 最新
        val filmLatestList = filmPhotoRepository.queryFilmByLatest()
        // Latest films fill the list up to 9 entries. A latest film that is already common, or
        // that arrives once 9 entries exist, gets order 0 and is written back, so this query also
        // changes stored data. For example, with 7 common films and 4 new ones, the first 2 are
        // added and the last 2 are reset.
        filmLatestList.forEach { film ->
            if (filmDataList.size >= 9 || commonTipList.indexOf(film.tip) >= 0) { // 已满9个或已经存在常用里面了
                film.order = 0
                filmPhotoRepository.updateFilm(film)
            } else { // 不在常用里面
                val filmPhotoBean = film.createFilmPhotoBean(5)
                filmDataList.add(filmPhotoBean)
            }
        }

        // The same list object is posted to the LiveData and sent on RxBus, so both receivers
        // share one instance.
        cameraFilmPhotos.postValue(filmDataList)

        // 通知桌面小组件刷新
        RxBus.getInstance().post("K_APP_WIDGET_FILM_UPDATE", filmDataList)
    }

    private fun queryCurrentFilmPhotoTask() {
        LogUtils.i("开始查询当前正在使用中胶卷")
        // When no film is in use, the let block returns the result of resetFilmInUse, which
        // becomes the current film. That result is null if DataService is missing or returns
        // nothing.
        val currentFilmInUse = filmPhotoRepository.queryCurrentFilm()
                ?: let {
                    LogUtils.d("查询到当前并没有正在使用中胶卷")
                    // 重置一次
                    Axis.getService(DataService::class.java)?.resetFilmInUse()
                }
        LogUtils.i("当前胶卷为: $currentFilmInUse，名字: ${currentFilmInUse?.name}")
        if (null == currentFilmInUse) { // 到底还是没有要使用中胶卷
            // Posting null clears the shared current film, so observers must handle an empty
            // value.
            currentFilmPhoto.postValue(null)
        } else { // 更改当前数据
            val photoBean = currentFilmInUse.createFilmPhotoBean(5)
            currentFilmPhoto.postValue(photoBean)
        }
    }

    /**
     * 根据TIP查询某个胶卷
     */
    private fun queryFilmByTipTask(filmData: MutableLiveData<Film>, tipValue: String) {
        filmData.postValue(filmPhotoRepository.queryFilmByTip(tipValue))
    }

    /**
     * Runs on IO instead of the Default dispatcher from createScope. The result is null when no
     * film has the tip.
     */
    private suspend fun queryFilmByTipAsyncTask(tipValue: String) = withContext(Dispatchers.IO) {
        filmPhotoRepository.queryFilmByTip(tipValue)
    }


    private fun queryFilmCommonTask(filmData: MutableLiveData<List<Film>>) {
        filmData.postValue(filmPhotoRepository.queryFilmByCommon())
    }

    private fun querySearchFilmsTask(tipValue: String, filmData: MutableLiveData<List<Film>>) {
        // Wrapping the keyword in percent signs makes it match anywhere inside the searched text,
        // as in a SQL LIKE pattern.
        val findFilms =
                filmPhotoRepository.querySearchFilms("%${tipValue}%")
        filmData.postValue(findFilms)
    }

    private suspend fun queryFilmCommonAsyncTask() = withContext(Dispatchers.IO) {
        val filmCommonList = filmPhotoRepository.queryFilmByCommon()
        filmCommonList
    }

    /**
     * 转化->胶卷Bean，跳过无法转化的胶卷
     */
    private suspend fun queryFilmPhotoTask(filmList: List<Film>, type: Int): MutableList<FilmPhotoBean> = withContext(Dispatchers.IO) {
        // Keeps the order of filmList, and each film's photos are queried with the given type as
        // the tag.
        mutableListOf<FilmPhotoBean>().also { filmDataList ->
            filmList.forEach { film ->
                val filmPhotoBean = film.createFilmPhotoBean(type)
                if (null != filmPhotoBean) {
                    filmDataList.add(filmPhotoBean)
                }
            }
        }
    }


    private fun queryFilmPhotoByFilmTipTask(tipValue: String, image: MutableLiveData<FilmPhotoBean>) {
        // When no film matches the tip, nothing is posted, so observers of this LiveData never
        // receive a value.
        filmPhotoRepository.queryFilmByTip(tipValue)?.let {
            val fb = it.createFilmPhotoBean(null)
            image.postValue(fb)
        }
    }

    /**
     * Unlike the LiveData variant, a missing film shows up here as a null result.
     */
    private suspend fun queryFilmPhotoByFilmTipAsyncTask(tipValue: String) = withContext(Dispatchers.IO) {
        filmPhotoRepository.queryFilmByTip(tipValue)?.createFilmPhotoBean(null)
    }
}

// The task functions in this package's other files read the shared state through these.
internal val filmPhotoRepository get() = CommonViewModel.filmPhotoRepository
internal val currentFilmPhoto get() = CommonViewModel.currentFilmPhoto
internal val boughtFilmPhotos get() = CommonViewModel.boughtFilmPhotos
internal fun buildFilmPhotoBean(film: Film, tagId: Int?) = CommonViewModel.createFilmPhotoBean(film, tagId)
