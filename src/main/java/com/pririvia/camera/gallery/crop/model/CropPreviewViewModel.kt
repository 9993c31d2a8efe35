/*
 * Drives a crop preview screen and its final render. loadFilm stores the film and calls
 * initFilter, which builds one Effect2 from the cached film zip and then a RenderManager; that
 * renderer's success callback feeds previewBitmap, and applyFilmEffects re-renders the same filter
 * with new parameters. doEffectAction reads the photo's EXIF rotation and size, then either hands
 * the photo to the crop listener or queries the film's photo bean and runs render on a background
 * coroutine. render picks an effect list from the film's uiinfo.conf by image orientation and
 * posts the result bitmap to sourceBitmap. The companion LiveData is shared by every instance,
 * while isRenderFinished is shared between the renderer's two callbacks.
 */
package com.pririvia.camera.gallery.crop.model

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.api.bean.ErrorType
import com.pririvia.camera.common.util.exception.FimoException
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.bean.EffectConfig
import com.pririvia.camera.data.api.bean.EffectInfo
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.error.api.ErrorService
import com.pririvia.camera.netcenter.api.bean.StoreTab
import com.pririvia.camera.renderpicture.api.RenderPictureService
import com.pririvia.camera.renderpicture.api.bean.PreRenderBitmapInfo
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import com.pririvia.camera.renderpicture.helper.BaseFilmRenderHelper
import com.pririvia.camera.renderpicture.helper.Tse50FilmRenderHelper
import com.google.gson.Gson
import com.yy.android.ofcamerarender.ofrender.OFRender
import app.device.AppPreferences
import app.render.RenderManager
import app.render.model.FilterParam
import app.effect.config.Effect2
import app.effect.texture.Texture
import app.camera.util.AnalyticsUtils
import app.camera.util.FileReadUtils
import app.thread2.DelayedTasks
import app.stats.StatisticsDispatcher
import film.cache.FilmZipCache
import film.render2.FilmRenderFactory
import crop.launch.CropLauncher
import crop.launch.ExifUtils
import tv.athena.core.axis.Axis
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CropPreviewViewModel : CropViewModel() {

    /**
     * These live in the companion object, so every instance of this view model reads and writes
     * the same film, film map and store tabs for as long as the process lives.
     */
    companion object {
        private val filmMapLiveData = MutableLiveData<Map<String, Film>>()
        private val storeTabsLiveData = MutableLiveData<List<StoreTab>>()
        private val filmLiveData = MutableLiveData<Film>()
    }

    /**
     * 过滤 Effect 列表
     */
    private fun filterEffectList(list: List<EffectInfo>) : List<EffectInfo> {
        // Effects are dropped only when the photo-date preference is off and their
        // isFollowTimeSwitch is exactly true, so a null flag keeps the effect; for example
        // [A(true), B(null), C(false)] becomes [B, C]. When the preference is on, the same list
        // instance is returned.
        val result: List<EffectInfo>
        if (!AppPreferences.instance.isShowPhotoDate) {
            val newList = ArrayList<EffectInfo>()
            for (effectInfo in list) {
                if (effectInfo.isFollowTimeSwitch == true) {    // Effect 标签的 "isFollowTimeSwitch" = "true" 表明受照片日期开关影响
                    continue
                }
                newList.add(effectInfo)
            }
            result = newList
        } else {
            result = list
        }
        return result
    }

    /**
     * Each getter hands out the shared mutable companion LiveData, so a value posted through any
     * instance reaches observers of all instances.
     */
    fun getFilmLiveData(): MutableLiveData<Film> = filmLiveData

    fun getFilmMapLiveData(): MutableLiveData<Map<String, Film>> = filmMapLiveData

    fun getStoreTabsLiveData(): MutableLiveData<List<StoreTab>> = storeTabsLiveData

    /**
     *加载 Film 数据
     */
    fun loadFilm(film: Film, activity: FragmentActivity) {
        // film must be set before initFilter, which dereferences it with !!; postValue delivers
        // the film to observers asynchronously on the main thread.
        this.film = film
        initFilter()
        filmLiveData.postValue(film)
    }

    /**
     * 发布底片
     */
    fun publishFilmMap(filmBeans: List<Film>) {
        // The map is keyed by tip and keeps input order. If two films share a tip, the later film
        // replaces the earlier value, but the key keeps its first position.
        val map = LinkedHashMap<String, Film>()
        for (filmBean in filmBeans) {
            map[filmBean.tip] = filmBean
        }
        filmMapLiveData.postValue(map)
    }

    /**
     * 发布底片分类数据
     */
    fun publishStoreTabs(list: List<StoreTab>) {
        storeTabsLiveData.postValue(list)
    }

    /**
     * The filter is the single preview effect that setPreRenderBitmaps and the apply methods
     * update; the renderer is replaced on each createRenderer call.
     */
    private var renderer: RenderManager? = null
    private var filter: Effect2? = null

    /**
     * tseEffectId is the id passed to getTseEffectParam. centerX and centerY start at 0.5 and are
     * written into the TSE parameters in both the preview and the final render.
     */
    var tseEffectId = 18
    var centerX = 0.5f
    var centerY = 0.5f

    /**
     * This map holds string parameters for the preview filter. applyTse50Params fills it, and
     * doEffectAction copies it as the base of the final render's parameters for TSE films.
     */
    var effectParams = HashMap<String, String>()

    /**
     * If a zip exists but its path or name2 is empty, the method returns before any renderer is
     * built. If getFilmZip returns null, filter keeps its previous value and createRenderer throws
     * when that value is null.
     */
    fun initFilter() {
        val zip = FilmZipCache.getFilmZip(film!!)
        if (zip != null) {
            if (zip.path.isNullOrEmpty()) {
                return
            }
            if (zip.name2.isNullOrEmpty()) {
                return
            }
            filter = Effect2(zip.path!!, "effect0.ofeffect")
        }
        createRenderer()
    }


    /**
     * This flag is shared by the success and failure callbacks: a rendered bitmap is published
     * only while it is false, and both callbacks set it back to true.
     */
    var isRenderFinished = true

    /**
     * 对效果进行渲染图
     */
    fun applyFilmEffects() {
        // Nothing happens until createRenderer has produced a renderer; TSE 5.0 films take the
        // parameter path that queries RenderPictureService.
        renderer ?: return
        if (film?.isTse50Film == true) {
            applyTse50Params()
        } else {
            applyFilterParams()
        }
    }

    /**
     * 执行 FilterParam
     */
    private fun applyFilterParams() {
        effectParams.clear()
        val filterParams = ArrayList<FilterParam>()
        for (param in effectParams) {
            filterParams.add(FilterParam(param.key, param.value))
        }
        // The preview filter is re-rendered only when initFilter built one; otherwise the call
        // does nothing.
        filter?.let {
            it.parameters = filterParams
            renderer?.render(listOf(it))
        }
    }

    /**
     * 执行 TSE5.0 调节参数
     */
    private fun  applyTse50Params() {
        // If the service or its parameter is unavailable, the method returns early and leaves
        // effectParams and the preview untouched. Only these five keys are overwritten, so any
        // other entries already in the map are still sent. The camera angle in the preview is
        // offsetX alone, while the final render also adds offsetY and subtracts the EXIF rotation.
        val param = Axis.getService(RenderPictureService::class.java)?.getTseEffectParam(tseEffectId) ?: return
        effectParams[Tse50FilmRenderHelper.blurKey] = param.blur.toString()
        effectParams[Tse50FilmRenderHelper.radiusKey] = param.radius.toString()
        effectParams[Tse50FilmRenderHelper.cameraAngleKey] = offsetX.toString()
        effectParams[Tse50FilmRenderHelper.centerXKey] = centerX.toString()
        effectParams[Tse50FilmRenderHelper.centerYKey] = centerY.toString()
        // Every map entry becomes one FilterParam; the order follows HashMap iteration and is not
        // insertion order.
        val filterParams = ArrayList<FilterParam>()
        for (param in effectParams) {
            filterParams.add(FilterParam(param.key, param.value))
        }
        filter?.let {
            it.parameters = filterParams
            renderer?.render(listOf(it))
        }
    }

    /**
     * One texture is made per bitmap, in list order, and the list replaces the filter's textures;
     * nothing is stored if no filter exists yet.
     */
    fun setPreRenderBitmaps(bitmapInfoList: ArrayList<PreRenderBitmapInfo>) {
        val textureList = ArrayList<Texture>(bitmapInfoList.size)
        bitmapInfoList.forEach {
            textureList.add(Texture(it.bitmap))
        }
        filter?.textures = textureList
    }

    /**
     * 进行调节裁剪渲染
     */
    override fun doEffectAction(activity: FragmentActivity, photoPath: String, useRenderCallback: Boolean?): LiveData<Boolean> {
        // The LiveData is returned at once and filled later: false when no film is loaded,
        // otherwise by the crop listener or by the observer that wrapPhotoBean installs.
        val liveData = MutableLiveData<Boolean>()

        val film = film
        if (film == null) {
            LogUtils.d("胶卷丢失了！！！")
            liveData.postValue(false)
            return liveData
        }
        // EXIF rotations of 90 and 270 both count as a 90-degree correction, and 0 or 180 count as
        // none. With offsetX 10, offsetY 5 and EXIF 270, the camera angle below is 10 + 5 - 90 =
        // -75.
        val orientation = ExifUtils.getExifOrientation(activity, Uri.fromFile(File(photoPath)))
        val rotationDegree = ExifUtils.getRotationDegrees(orientation).toFloat()
        val rotation = when (rotationDegree) {
            90f, 270f -> {
                90f
            }
            else -> {
                0f
            }
        }
        // The same statistics event is logged again inside the render-callback branch, so that
        // path records it twice per call.
        val commitInfoMap = HashMap<String, String>()
        commitInfoMap["key1"] = film.tip
        StatisticsDispatcher.getInstance().logEventWithParams("20002", "1002", commitInfoMap)

        // The work runs on the main thread in viewModelScope and is cancelled if the view model is
        // cleared before it starts the nested activity coroutine.
        viewModelScope.launch(Dispatchers.Main) {
            // 真正开始渲染
            var effectMap: HashMap<String, String>? = null
            // effectMap is built only for TSE films, and null goes downstream otherwise. Copying
            // effectParams keeps these final-render overrides out of the preview map.
            if (this@CropPreviewViewModel.film?.isTse50Film == true) {
                effectMap = HashMap(effectParams)
                effectMap[Tse50FilmRenderHelper.centerXKey] = centerX.toString()
                effectMap[Tse50FilmRenderHelper.centerYKey] = centerY.toString()
                val cameraAngle = offsetX + offsetY - rotation
                effectMap[Tse50FilmRenderHelper.cameraAngleKey] = cameraAngle.toString()
            }
            val renderOrgPhotos = ArrayList<RenderOrgPhoto>()
            // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels. A
            // 3000x4000 photo gets 0, while a 4000x3000 or square photo gets 270.
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(photoPath, options)
            LogUtils.i("裁剪的图片尺寸 width: ${options.outWidth} height: ${options.outHeight}")
            renderOrgPhotos.add(RenderOrgPhoto(photoPath, if (options.outWidth < options.outHeight) 0 else 270))
            // Only an explicit false takes the crop-listener path; true and null both use the
            // internal render below.
            if (useRenderCallback == false) {
                CropLauncher.getInstance().getCropListener()?.renderPhotos(activity, film,
                    renderOrgPhotos, liveData, effectMap)
            } else {
                if (renderOrgPhotos.isNotEmpty()) {
                    // This coroutine is tied to the activity's lifecycle rather than the view
                    // model's. If no photo bean is found, it returns without posting anything to
                    // liveData.
                    activity.lifecycleScope.launch {
                        val commonVM = Axis.getService(DataService::class.java)?.getCommonViewModel(activity)
                        val photoBeans = commonVM?.queryFilmPhoto(listOf(film))?.await()
                        if (photoBeans.isNullOrEmpty()) {
                            LogUtils.d("找不到对应的 Film Photo 实体类，film 名字: ${film.name}")
                            return@launch
                        }
                        val photoBean = photoBeans[0]
                        val commitInfoMap = HashMap<String, String>()
                        commitInfoMap["key1"] = film.tip
                        StatisticsDispatcher.getInstance().logEventWithParams("20002", "1002", commitInfoMap)

                        // 这个try/catch 是判断是否需要弹出错误提示用的
                        try {
                            val photoLiveData = wrapPhotoBean(photoBean, liveData)
                            render(activity, photoLiveData,
                                renderOrgPhotos, 2, effectMap).await()
                        } catch (e: Exception) {
                            LogUtils.d("裁剪页弹出错误面板")
                            if (e is FimoException && e.errorType != ErrorType.NOTHING) {
                                Axis.getService(ErrorService::class.java)?.showError(activity)
                                activity.finish()
                            }
                        }
                    }
                }
            }
        }
        return liveData
    }

    /**
     * previewBitmap receives the renderer's preview output, and sourceBitmap receives the
     * full-resolution result of render.
     */
    val previewBitmap: MutableLiveData<Bitmap> = MutableLiveData()
    val sourceBitmap: MutableLiveData<Bitmap> = MutableLiveData()
    val stateLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Both bitmaps are recycled here, so any view still holding them must stop drawing them once
     * the view model is cleared. The renderer is stopped after the filter's textures are released.
     */
    override fun onCleared() {
        super.onCleared()
        previewBitmap.value?.recycle()
        sourceBitmap.value?.recycle()
        filter?.textures?.clear()
        filter = null
        renderer?.stop()
        renderer = null
    }

    /**
     * The old renderer is stopped before it is replaced, so only one renderer delivers callbacks
     * at a time. Because render is called through a safe call, the null-filter check runs only
     * when the service returned a renderer; with no service, nothing is thrown and nothing is
     * rendered.
     */
    @Throws(RuntimeException::class)
    fun createRenderer(): MutableLiveData<Bitmap> {
        renderer?.stop()
        renderer = Axis.getService(RenderPictureService::class.java)?.createRender()
        renderer?.render(listOf(filter ?: throw RuntimeException("filter is null")))
        // The bitmap is posted to the main thread because the LiveData value setter must run
        // there. The old bitmap is recycled only when it is a different object, so a renderer that
        // returns the same bitmap twice does not lose it.
        renderer?.setSuccessCallback { bitmap ->
            if (!isRenderFinished) {
                isRenderFinished = true
                DelayedTasks.postToMain {
                    val oldBitmap = previewBitmap.value
                    previewBitmap.value = bitmap
                    if (oldBitmap !== bitmap) {
                        oldBitmap?.recycle()
                    }
                }
            }
        }
        // A failure only releases the flag and logs, so previewBitmap keeps showing the last
        // successful frame.
        renderer?.setFailureCallback { status, errMsg ->
            isRenderFinished = true
            LogUtils.d("crop fail, msg:$errMsg")
        }
        return previewBitmap
    }

    /**
     * This field holds the forever observer so that the observer can remove itself after its first
     * positive result.
     */
    private var beanObserver: Observer<FilmPhotoBean>? = null

    /**
     * lastCount is the photo count at wrap time, with null photos counted as 0. The observer is
     * added on the main thread, as observeForever requires. Because the LiveData starts with the
     * same bean, the first callback sees an equal count and does nothing. With lastCount 3, a
     * later value holding 4 photos posts true and removes the observer.
     */
    private fun wrapPhotoBean(bean: FilmPhotoBean, result: MutableLiveData<Boolean>): MutableLiveData<FilmPhotoBean> {
        val lastCount = if (bean.photos == null) {
            0
        } else {
            bean.photos?.size ?: 0
        }
        val liveData = MutableLiveData(bean)
        DelayedTasks.postToMain {
            liveData.observeForever(Observer<FilmPhotoBean> { _bean ->
                val count = _bean.photos?.size ?: 0
                if (_bean.photos != null && count > lastCount) {
                    result.postValue(true)
                    beanObserver?.let {
                        liveData.removeObserver(it)
                        beanObserver = null
                    }
                }
            }.also { beanObserver = it }
            )
        }
        return liveData
    }

    /**
     * 渲染 Photos
     * @param context 上下文
     * @param filmPhotoBean 照片实体类
     * @param photoPaths 照片路径
     * @param ofFileType OF 底片效果文件类型
     * @param effectParams Effect参数
     */
    private fun render(context: Context, filmPhotoBean: MutableLiveData<FilmPhotoBean>,
                       photoPaths: List<RenderOrgPhoto>, ofFileType: Int, effectParams: Map<String, String>?) : Deferred<Unit> {
        // The async block runs on a new Default-dispatcher scope that is tied to no lifecycle.
        // Inside it, the precondition failure and the !! dereferences end up in the catch below,
        // which posts false.
        return CoroutineScope(Dispatchers.Default).async {
            try {
                if (photoPaths.isEmpty() || (context !is Activity)) {
                    throw RuntimeException("original image paths is empty or context is not activity!")
                }
                val filmBean: Film = filmPhotoBean.value!!.film!!
                val renderHelper: BaseFilmRenderHelper = FilmRenderFactory.createRenderHelper(filmBean, ofFileType)
                AnalyticsUtils.startRecord(" 原图裁剪")
                // 裁剪 renderHelper 裁剪效果模型
                val cropPaths = renderHelper.cropPhotos(photoPaths)
                AnalyticsUtils.endRecord(" 原图裁剪")
                AnalyticsUtils.startRecord(" 渲染成图")
                // The film's of value is used as a directory prefix, and the effect configuration
                // is read from uiinfo.conf inside it.
                val film = filmBean.of
                val filmDir = "$film${File.separator}"
                var effectInfos: List<EffectInfo>? = null
                // 读取配置
                val filePath = "${filmDir}uiinfo.conf"
                val configData = FileReadUtils.readFile(filePath)
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(cropPaths[0].path, options)
                // For the fimoCenturia100 tip, a landscape image takes effect23 and anything else
                // takes effect32; all other films take effect23 when width is at most height. A
                // 4000x3000 crop therefore uses effect23 for that tip and effect32 for the others,
                // and a square crop uses effect32 and effect23 respectively.
                if (filmBean.tip == "fimoCenturia100") {
                    effectInfos = if (options.outWidth > options.outHeight) {
                        val effectConfig = Gson().fromJson(configData, EffectConfig::class.java)
                        effectConfig.effect23
                    } else {
                        val effectConfig = Gson().fromJson(configData, EffectConfig::class.java)
                        effectConfig.effect32
                    }
                } else {
                    val effectConfig = Gson().fromJson(configData, EffectConfig::class.java)
                    effectInfos = if (options.outWidth <= options.outHeight) {
                        effectConfig.effect23
                    } else {
                        effectConfig.effect32
                    }
                }
                effectInfos = effectInfos?.let { filterEffectList(it) }
                var finalEffectList: ArrayList<Effect2>? = null
                effectInfos?.let {
                    val effectList = ArrayList<Effect2>()
                    for (info in it) {
                        // Entries without a relativePath are skipped, and each remaining effect is
                        // loaded from the film directory plus that relative path.
                        if (info.relativePath.isNullOrEmpty()) {
                            continue
                        }
                        val mEffect = Effect2("$filmDir${info.relativePath}",
                            "effect0.ofeffect")
                        // {photoNumber} takes precedence over {time}: with cameraIndex 7,
                        // "No.{photoNumber}" becomes "No.7". Any other non-empty sticker text gets
                        // its {time} placeholder replaced by the date.
                        if (info.stickerText?.contains("{photoNumber}") == true) {

                            val text = info.stickerText!!
                            val photoNumText = text.replace("{photoNumber}", filmBean.cameraIndex.toString(), false)
                            mEffect.parameters = arrayListOf(FilterParam("Text", photoNumText))
                        } else if (!info.stickerText.isNullOrEmpty()) {
                            val simpleDateFormat = SimpleDateFormat("yy MM dd", Locale.getDefault())
                            // The date starts as the current time, so a missing or unparsable EXIF
                            // DateTime on the first cropped photo falls back to now after the
                            // exception is logged. Either way, the date is formatted with the "yy
                            // MM dd" pattern.
                            var date = Date()
                            try {
                                val exif = ExifInterface(File(cropPaths[0].path))
                                val exifTime = exif.getAttribute(ExifInterface.TAG_DATETIME)
                                if (!exifTime.isNullOrEmpty()) {
                                    date = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault()).parse(exifTime)
                                } else {
                                    val rExpMassage = "this photo date time is null!result: $exifTime"
                                    throw IllegalArgumentException(rExpMassage)
                                }
                            } catch (e: Exception) {
                                LogUtils.d("Effect 处理时间错误!!", e)
                            }
                            val dateString = simpleDateFormat.format(date)
                            mEffect.parameters = arrayListOf(FilterParam("Text", info.stickerText!!.replace("{time}", dateString, false)))
                        }
                        effectList.add(mEffect)
                    }
                    finalEffectList = effectList
                }
                finalEffectList?.apply {
                    // Every cropped photo is decoded into a texture, and the whole list is
                    // attached only to the first effect.
                    val textureList = ArrayList<Texture>(cropPaths.size)
                    for (photoPath in cropPaths) {
                        textureList.add(Texture(BitmapFactory.decodeFile(photoPath.path)))
                    }
                    get(0).textures = textureList
                    if (effectParams != null) {
                        val params = ArrayList<FilterParam>()
                        for ((key, value) in effectParams) {
                            params.add(FilterParam(key, value))
                        }
                    }
                }
                var resultBitmap: Bitmap? = null
                if (finalEffectList != null) {
                    // 计算需要的滤镜参数
                    val selectedFilter = renderHelper.selectFilters(cropPaths, finalEffectList!!,
                        effectParams)
                    if (selectedFilter != null) {
                        resultBitmap = OFRender.render(selectedFilter, renderHelper.shouldSkipCrop()).await()
                    }
                }
                // The bitmap is posted to sourceBitmap only when one was produced, while true is
                // posted to resultLiveData once every step has finished.
                resultBitmap?.let {
                    sourceBitmap.postValue(it)
                }
                // 全都处理完毕
                resultLiveData.postValue(true)
            } catch(e: Exception) {
                if (e is FimoException) {
                    LogUtils.d("检测到 OF 文件缺失")
                    try {
                        val valueCopy = filmPhotoBean.value
                        if (valueCopy != null && valueCopy.film != null) {

                        }
                        LogUtils.i("OF 文件已修复")
                    } catch (ie: Exception) {
                        LogUtils.d("OF 文件修复失败: ${ie.message}")
                    }
                } else {
                    LogUtils.d("render fail:" + e.message, e)
                }
                resultLiveData.postValue(false)
            }
        }
    }
}
