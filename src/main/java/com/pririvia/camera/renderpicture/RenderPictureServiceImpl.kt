/*
 * Renders one or more cropped source photos through a film's effect chain and writes the result
 * into the app cache. It produces either a full capture, with borders, album save, negative output
 * and original save, or a bare output file. Both public render entry points start an async job
 * that loops over an attempt method. A film-effect failure records its error type in a shared
 * reference, the error handler deletes the film's local effect directory, and the loop tries once
 * more unless the persisted unknown-error flag is already set. Success clears that flag, film
 * errors are rethrown without a dialog, and other errors run the failure path and yield false or
 * null.
 */
package com.pririvia.camera.renderpicture

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.text.TextUtils
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.util.AppCacheFileUtils
import com.pririvia.camera.common.api.bean.ErrorType
import com.pririvia.camera.common.util.exception.FimoException
import com.pririvia.camera.common.util.exception.FimoResultType
import com.pririvia.camera.data.api.DataService
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.FilmZipManager
import com.pririvia.camera.data.api.bean.EffectConfig
import com.pririvia.camera.data.api.bean.EffectInfo
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.renderpicture.api.RenderPictureService
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import com.pririvia.camera.renderpicture.api.bean.TseEffectParam
import com.google.gson.Gson
import com.yy.android.ofcamerarender.ofrender.OFRender
import app.camera.util.AnalyticsUtils
import app.camera.util.BitmapFileWriter
import app.camera.util.FileReadUtils
import app.device.AppPreferences
import app.device.PhotoSaver
import app.effect.config.Effect2
import app.effect.texture.Texture
import app.loading2.FileSuffixUtils
import app.render.RenderManager
import app.render.model.FilterParam
import film.render2.FilmRenderFactory
import film.render2.TseParamFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import java.io.File
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@ServiceRegister(serviceInterface = RenderPictureService::class)
class RenderPictureServiceImpl : RenderPictureService {
    /**
     * Prefix for every analytics timing key, so each startRecord call has a matching endRecord
     * key.
     */
    private val renderTag = "RenderPhoto"

    fun getRenderTag(): String = renderTag

    /**
     * Runs makeVideoNegativeBlock on the default dispatcher and passes this service along with the
     * paths and photo bean.
     */
    override suspend fun makeVideoNegative(
        sourcePath: String,
        targetPath: String,
        photoBean: FilmPhotoBean?
    ) = withContext(Dispatchers.Default) {
        makeVideoNegativeBlock(sourcePath, targetPath, this@RenderPictureServiceImpl, photoBean)
    }

    /**
     * Returns the render manager from OFRender's factory call; this service keeps no reference to
     * it.
     */
    override fun createRender(): RenderManager {
        return OFRender.newParams()
    }

    /**
     * Delegates straight to TseParamFactory for the given tip type.
     */
    override fun getTseEffectParam(tipType: Int): TseEffectParam {
        return TseParamFactory.createEffectParam(tipType)
    }

    /**
     * Renders the film photo held in the live data and returns a Deferred that completes with true
     * on success and false on ordinary failure. On a film error it completes by throwing a
     * FimoException.
     */
    override fun render(
        context: Context,
        filmPhotoLiveData: MutableLiveData<FilmPhotoBean>,
        originalPhotoInfoList: List<RenderOrgPhoto>,
        saveOriginal: Boolean,
        renderType: Int,
        extra: Map<String, String>?
    ): Deferred<Boolean> {
        // A new scope on the default dispatcher has no parent job, so cancelling the caller does
        // not cancel this work; callers await the returned Deferred.
        val def = CoroutineScope(Dispatchers.Default).async {
            var exception: Exception?
            val errorType = Ref.ObjectRef<ErrorType>().apply { element = ErrorType.NOTHING }
            AnalyticsUtils.startRecord("$renderTag 产图总用时")
            do {
                try {
                    renderAttempt(context, filmPhotoLiveData,
                        originalPhotoInfoList, saveOriginal,
                        renderType, extra, errorType)
                    exception = null
                } catch (e: Exception) {
                    exception = handleRenderError(context, filmPhotoLiveData.value?.film, e, errorType)
                }
            } while (errorType.element != ErrorType.NOTHING && AppPreferences.instance.unknownError == ErrorType.NOTHING)
            AnalyticsUtils.endRecord("$renderTag 产图总用时")
            // Recorded after the loop whatever the outcome, using the film in the live data at
            // this point.
            filmPhotoLiveData.value?.film?.tip?.let { tip ->
                Axis.getService(DataService::class.java)?.recordFilmTrialEnds(tip)
            }
            return@async when (exception) {
                null -> {
                    // Clearing the persisted flag after a success (including a successful retry,
                    // which had set it) gives the next render a full retry again.
                    if (AppPreferences.instance.unknownError != ErrorType.NOTHING) {
                        AppPreferences.instance.unknownError = ErrorType.NOTHING
                    }
                    true
                }
                is FimoException -> {
                    // A film error goes back to the awaiting caller. The failure path still
                    // refreshes the view model but shows no dialog.
                    LogUtils.d("渲染失败，是内部异常，向外抛出错误: ${exception.message}, type: ${(exception as FimoException).errorType}")
                    effectFail(context, false)
                    throw exception
                }
                else -> {
                    // Any other error shows the failure dialog, and effectFail's false becomes the
                    // Deferred's result.
                    LogUtils.i("渲染失败，其他错误: ${exception?.message}")
                    effectFail(context)
                }
            }
        }
        return def
    }

    //OF 文件缺失时清除本地胶片目录，返回最终需要处理的异常
    private fun handleRenderError(
        context: Context,
        film: Film?,
        exception: Exception,
        tempErrorType: Ref.ObjectRef<ErrorType>
    ): Exception {
        // For a film error, the film's local effect directory is deleted and a new FimoException
        // carries the error type from the shared reference. If deletion itself throws, that type
        // is persisted as unknownError, which stops the retry loop in the caller.
        if (exception is FimoException) {
            LogUtils.d("检测到 OF 文件缺失")
            return try {
                film?.let { clearLocalFilm(context, it) }
                LogUtils.i("OF 文件已修复")
                FimoException(tempErrorType.element, exception.message)
            } catch (e: Exception) {
                LogUtils.d("OF 文件修复失败: " + e.message)
                AppPreferences.instance.unknownError = tempErrorType.element
                FimoException(tempErrorType.element, e.message)
            }
        }
        // Other exceptions come back unchanged and this handler leaves the shared error type as it
        // is.
        LogUtils.d("render fail:" + exception.message, exception)
        return exception
    }

    /**
     * One full render pass: crop, pick and prepare effects, render, add a border, save to the
     * cache, optionally save to the album, produce the negative and save the originals. Every
     * error it raises is thrown to the retry loop in render.
     */
    private suspend fun renderAttempt(
        context: Context, livePhoto: MutableLiveData<FilmPhotoBean>,
        originals: List<RenderOrgPhoto>, saveOriginal: Boolean, renderType: Int, extra: Map<String, String>?,
        tempErrorType: Ref.ObjectRef<ErrorType>) {
        // On a retry, the previous attempt's error type moves into the persisted unknownError and
        // the reference is reset. This is what bounds the loop in render.
        if (tempErrorType.element != ErrorType.NOTHING) {
            AppPreferences.instance.unknownError = tempErrorType.element
            tempErrorType.element = ErrorType.NOTHING
        }
        // These RuntimeExceptions leave the error type at NOTHING, so they end the loop without a
        // retry.
        if (originals.isEmpty() || context !is Activity) {
            throw RuntimeException("original image paths is empty or context is not activity!")
        }
        // The common view model is looked up for the activity. It is needed later by makeNegative,
        // and a missing one fails the attempt.
        val model: ICommonViewModel? =
            Axis.getService(DataService::class.java)?.getCommonViewModel(context as FragmentActivity)
        model ?: throw RuntimeException("data get null!!")
        // The live data must hold a bean with a film. A null here throws a NullPointerException
        // that is handled as an ordinary failure.
        val film = livePhoto.value!!.film!!
        val helper = FilmRenderFactory.createRenderHelper(film, renderType)
        //1.裁剪原图
        AnalyticsUtils.startRecord("$renderTag 原图裁剪")
        // The first cropped file decides orientation, EXIF and the output file suffix.
        val croppedFiles = helper.cropPhotos(originals)
        AnalyticsUtils.endRecord("$renderTag 原图裁剪")
        //2.OF特效操作，根据比例2:3或3:2获取对应OF特效json文件路径
        AnalyticsUtils.startRecord("$renderTag 渲染成图")
        // True when the film material is marked positive in either language. It gates the scaled
        // copy saved below and is passed to makeNegative as hasGenerateNegative.
        val negative = "Positive" == film.material || "正片" == film.material
        val ori = croppedFiles[0]
        // EXIF is read from the crop before rendering so afterRender can write it into the output.
        val exifInfo = ExifInterface(ori.path)
        val prefix = "${film.of}${File.separator}"
        val filterConf = FileReadUtils.readFile("${prefix}uiinfo.conf")
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(ori.path, options)
        // Example with a 3000×4000 crop: most films take effect23 because width <= height, while
        // the one tip compared here takes effect32. A 4000×3000 crop flips both choices.
        val effect23 = if (film.tip == "fimoCenturia100") {
            options.outWidth > options.outHeight
        } else {
            options.outWidth <= options.outHeight
        }
        // A missing effect config counts as a film error, so the effect directory gets cleared and
        // the render retried.
        if (TextUtils.isEmpty(filterConf)) {
            tempErrorType.element = ErrorType.FILM
            throw FimoException(ErrorType.FILM, "uiinfo.conf undefined, ${film.name}")
        }
        val filterGroup = Gson().fromJson(filterConf, EffectConfig::class.java)
        // The chosen orientation list can be null in the config, and that is handled as a film
        // error too.
        val config = (if (effect23) filterGroup.effect23 else filterGroup.effect32) ?: run {
            tempErrorType.element = ErrorType.FILM
            throw FimoException(ErrorType.FILM, "OF not found")
        }
        // Output pattern for sticker dates: two-digit year, month and day separated by spaces.
        val date = SimpleDateFormat("yy MM dd", Locale.getDefault())
        //3.判断有无OF特效文件，并进行特效处理
        //会根据比例，在effect32、effect23，选择对应的OF列表
        val effects = filterEffects(config).mapNotNull { effect ->
            val relativePath = effect.relativePath
            // Effects with no relative path are dropped by mapNotNull rather than failing.
            if(!relativePath.isNullOrEmpty()) {
                //获取对应的OF特效配置文件路径
                Effect2("${prefix}${relativePath}", "effect0.ofeffect").also {
                    // Each effect's file must exist on disk. A missing one is a film error, which
                    // triggers cleanup and a retry.
                    val file = File(it.path)
                    if (!file.exists()) {
                        tempErrorType.element = ErrorType.FILM
                        throw FimoException(ErrorType.FILM, "this film of is lost!")
                    }
                    val stickerText = effect.stickerText
                    // Sticker text with the photo-number placeholder gets the film's camera index.
                    // In that case no time placeholder is substituted.
                    if (stickerText?.contains("{photoNumber}") == true) {
                        it.parameters =
                            arrayListOf(
                                FilterParam(
                                    "Text",
                                    stickerText.replace("{photoNumber}", film.cameraIndex.toString())
                                )
                            )
                    } else if (stickerText?.isNotEmpty() == true) {
                        // Other non-empty sticker text has its time placeholder filled from the
                        // crop's EXIF date, parsed from the "yyyy:MM:dd HH:mm:ss" form. A missing
                        // or unparseable date falls back to the current time.
                        val format = try {
                            val m = ExifInterface(File(ori.path))
                            val dateStr = m.getAttribute(ExifInterface.TAG_DATETIME)
                            if (dateStr.isNullOrEmpty()) {
                                throw IllegalArgumentException("this photo date time is null!result: $dateStr")
                            } else {
                                val photoDate = SimpleDateFormat(
                                    "yyyy:MM:dd HH:mm:ss",
                                    Locale.getDefault()
                                ).parse(dateStr)
                                date.format(photoDate)
                            }
                        } catch (e: Exception) {
                            LogUtils.d("Effect 处理时间错误!!", e)
                            date.format(Date())
                        }
                        // Replaces the effect's parameters with a single Text parameter holding
                        // the substituted sticker.
                        it.parameters =
                            arrayListOf(
                                FilterParam(
                                    "Text",
                                    stickerText.replace("{time}", format)
                                )
                            )
                    }
                }
            } else {
                null
            }
        }.let {
            // If every effect was filtered out or had no path, nothing can be rendered, and that
            // is treated as a film error.
            if (it.isEmpty()) {
                tempErrorType.element = ErrorType.FILM
                throw FimoException(ErrorType.FILM, "OF list is empty, render quit!")
            } else {
                it
            }
        }.also {
            //第一个特效以裁剪后的图片作为纹理
            val first = it[0]
            // Only the first effect receives textures, one fully decoded bitmap per cropped file,
            // in crop order.
            first.textures = ArrayList(croppedFiles.map { p -> Texture(BitmapFactory.decodeFile(p.path)) })
            arrayListOf<FilterParam>().apply {
                extra?.forEach { (t, u) -> add(FilterParam(t, u)) }
            }
        }
        //进行渲染
        val payList = helper.selectFilters(croppedFiles, effects, extra)
        val bitmap = OFRender.render(payList, helper.shouldSkipCrop()).await()
        AnalyticsUtils.endRecord("$renderTag 渲染成图")
        //3.5 处理拍立得、撕边边框与撕边相框效果
        var newBitmap = bitmap
        var width = newBitmap.width
        var height = newBitmap.height
        // The output keeps the first crop's suffix, lowercased.
        val suf = FileSuffixUtils.imgPathSuffix(ori.path).lowercase(Locale.getDefault())
        val tip = film.tip
        // Border sizes scale with the rendered width. Example: at width 4500 the ratio is 2, so
        // the offset is 512 px left and top, and the canvas grows by 1112 px in width and 2132 px
        // in height.
        if (FilmUtil.isPolaroid(tip)) {
            val ratio = width / 2250f
            newBitmap =
                drawBorder(
                    newBitmap, decodeRawBitmap(context, R.raw.pic_polaroid_border),
                    256f * ratio, 256f * ratio, 300f * ratio, 810f * ratio)
        } else if (FilmUtil.isTearBorder(tip)) {
            // Same scaling against 2786. At width 2786 the offset is 108 px per side, and both
            // width and height grow by 252 px.
            val ratio = width / 2786f
            newBitmap =
                drawBorder(
                    newBitmap, decodeRawBitmap(context, R.raw.pic_tear_border_bg),
                    108f * ratio, 108f * ratio, 144f * ratio, 144f * ratio)
        } else if (FilmUtil.isTearFrame(tip)) {
            // The tear frame output takes the frame image's size, not the photo's size.
            newBitmap = applyTearFrame(context, newBitmap)
        }
        // Size is read again because the border steps return a new bitmap. These values go to the
        // log and to makeNegative.
        width = newBitmap.width
        height = newBitmap.height
        val internalCacheFile =
            AppCacheFileUtils.getCacheDir("effect_photo")
        // One timestamp names both the scaled copy and the main output, which keeps the pair
        // matched.
        val time = System.currentTimeMillis().toString()
        val newPath = "${internalCacheFile.absolutePath}${File.separator}FIMO_Negative_$time$suf"
        val olardPath = "${internalCacheFile.absolutePath}${File.separator}FIMO_$time$suf"
        if (negative) {
            AnalyticsUtils.startRecord("$renderTag 正片保存")
            // The scaled copy at newPath is written only when negative is true. newPath is passed
            // to makeNegative in every case.
            BitmapFileWriter.scaleAndSave(newBitmap, newPath, 400)
            AnalyticsUtils.endRecord("$renderTag 正片保存")
        }
        // The output file is recreated empty before afterRender writes into it. A failed creation
        // is an ordinary failure and is not retried.
        val getNewProductionPath = File(olardPath)
        if (getNewProductionPath.exists()) {
            getNewProductionPath.delete()
        }
        if (!getNewProductionPath.createNewFile()) {
            throw RuntimeException("File creation failed : ${getNewProductionPath.absolutePath}")
        }
        //5.保存成图及exif到内部目录
        AnalyticsUtils.startRecord("$renderTag 成图保存到内部")
        // The helper writes the bitmap and the saved EXIF to the cache path.
        helper.afterRender(newBitmap, olardPath, exifInfo, context)
        LogUtils.i("成图尺寸 width: $width, height: $height")
        AnalyticsUtils.endRecord("$renderTag 成图保存到内部")
        //6.保存到相册
        if (AppPreferences.instance.isSaveLocal) {
            AnalyticsUtils.startRecord("$renderTag 成图保存到相册")
            val fimoResult = PhotoSaver.savePathToAlbum(context, olardPath)
            if (fimoResult.state != FimoResultType.Success) {
                val exception = fimoResult.exception
                if (exception == null) {
                    LogUtils.d("EffectHandler 保存图片未知异常，$fimoResult")
                } else {
                    LogUtils.d("添加相片到相册有异常：[message: ${exception.message}]")
                }
            }
            AnalyticsUtils.endRecord("$renderTag 成图保存到相册")
        }
        //7.构建负片，needProduceNegative为false时不构建负片

        val needProduceNegative = true
        AnalyticsUtils.startRecord("$renderTag 负片产出总用时")
        makeNegative(croppedFiles, newPath, olardPath, negative, needProduceNegative, width, height, livePhoto.value!!.film!!, livePhoto, model)
        AnalyticsUtils.endRecord("$renderTag 负片产出总用时")
        if (!needProduceNegative) {
            //8.保存到数据库
            storePhoto(newPath, croppedFiles, olardPath, width, height, livePhoto, model)
        }
        //9.原图保存
        AnalyticsUtils.startRecord("$renderTag 原图保存")
        // The helper decides from saveOriginal and extra whether the cropped originals are kept.
        helper.maybeSaveOrigin(context, croppedFiles, saveOriginal, extra)
        AnalyticsUtils.endRecord("$renderTag 原图保存")
    }


    /**
     * Asks the common view model to requery the current film photo. When asked, it shows the
     * failure block on the main thread, because that block touches UI. It always returns false.
     */
    private suspend fun effectFail(context: Context, showDialog: Boolean = true): Boolean {
        if (context is Fragment) {
            Axis.getService(DataService::class.java)?.getCommonViewModel(context)?.queryCurrentFilmPhoto()
        } else if (context is FragmentActivity) {
            Axis.getService(DataService::class.java)?.getCommonViewModel(context)?.queryCurrentFilmPhoto()
        }
        if (showDialog) {
            withContext(Dispatchers.Main) {
                effectFailBlock()
            }
        }
        return false
    }

    /**
     * Same retry loop as render, but it returns the cache path of a plain render with no border,
     * album save or negative.
     */
    override fun renderToFile(
        context: Context,
        film: Film,
        originalPhotoInfoList: List<RenderOrgPhoto>,
        renderType: Int,
        extra: Map<String, String>?,
        record: Boolean
    ): Deferred<String?> {
        val def = CoroutineScope(Dispatchers.Default).async {
            var exception: Exception?
            val errorType = Ref.ObjectRef<ErrorType>().apply { element = ErrorType.NOTHING }
            AnalyticsUtils.startRecord("$renderTag 产图总用时")
            // Filled in by the attempt before the file is written, so a retry overwrites it with
            // the new path.
            val result = Ref.ObjectRef<String?>()
            do {
                try {
                    renderToFileAttempt(context, film, originalPhotoInfoList, renderType, extra, errorType, result)
                    exception = null
                } catch (e: Exception) {
                    exception = handleRenderError(context, film, e, errorType)
                }
            } while (errorType.element != ErrorType.NOTHING && AppPreferences.instance.unknownError == ErrorType.NOTHING)
            AnalyticsUtils.endRecord("$renderTag 产图总用时")
            // Trial end is recorded only when the caller asks, after all attempts.
            if(record) {
                Axis.getService(DataService::class.java)?.recordFilmTrialEnds(film.tip)
            }
            return@async when (exception) {
                null -> {
                    if (AppPreferences.instance.unknownError != ErrorType.NOTHING) {
                        AppPreferences.instance.unknownError = ErrorType.NOTHING
                    }
                    // On success the result is the path set by the last attempt.
                    result.element
                }
                is FimoException -> {
                    // As in render, film errors are rethrown after a dialog-free failure path.
                    LogUtils.d("渲染失败，是内部异常，向外抛出错误: ${exception.message}, type: ${(exception as FimoException).errorType}")
                    effectFail(context, false)
                    throw exception
                }
                else -> {
                    LogUtils.i("渲染失败，其他错误: ${exception?.message}")
                    effectFail(context)
                    // Any other failure returns null, even if a path was already assigned.
                    null
                }
            }
        }
        return def
    }

    /**
     * Mirrors renderAttempt up to the render, without sticker text handling, border drawing or the
     * view model lookup. It then only writes the output file and publishes its path.
     */
    private suspend fun renderToFileAttempt(context: Context, film: Film, originals: List<RenderOrgPhoto>,
                                             renderType: Int, extra: Map<String, String>?, tempErrorType: Ref.ObjectRef<ErrorType>,
                                             resultPath: Ref.ObjectRef<String?>) {
        // Moves a prior attempt's error into unknownError, which limits renderToFile to two
        // attempts.
        if (tempErrorType.element != ErrorType.NOTHING) {
            AppPreferences.instance.unknownError = tempErrorType.element
            tempErrorType.element = ErrorType.NOTHING
        }
        if (originals.isEmpty() || context !is Activity) {
            throw RuntimeException("original image paths is empty or context is not activity!")
        }

        val helper = FilmRenderFactory.createRenderHelper(film, renderType)
        //1.裁剪原图
        AnalyticsUtils.startRecord("$renderTag 原图裁剪")
        val croppedFiles = helper.cropPhotos(originals)
        AnalyticsUtils.endRecord("$renderTag 原图裁剪")
        //2.OF特效操作，根据比例2:3或3:2获取对应OF特效json文件路径
        AnalyticsUtils.startRecord("$renderTag 渲染成图")
        val negative = "Positive" == film.material || "正片" == film.material
        val prefix = "${film.of}${File.separator}"
        val ori = croppedFiles[0]
        val exifInfo = ExifInterface(ori.path)
        val filterConf = FileReadUtils.readFile("${prefix}uiinfo.conf")
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(ori.path, options)
        val effect23 = if (film.tip == "fimoCenturia100") {
            options.outWidth > options.outHeight
        } else {
            options.outWidth <= options.outHeight
        }
        if (TextUtils.isEmpty(filterConf)) {
            tempErrorType.element = ErrorType.FILM
            throw FimoException(ErrorType.FILM, "uiinfo.conf undefined, ${film.name}")
        }
        val filterGroup = Gson().fromJson(filterConf, EffectConfig::class.java)
        val config = (if (effect23) filterGroup.effect23 else filterGroup.effect32) ?: run {
            tempErrorType.element = ErrorType.FILM
            throw FimoException(ErrorType.FILM, "OF not found")
        }
        //3.判断有无OF特效文件，并进行特效处理
        //会根据比例，在effect32、effect23，选择对应的OF列表
        val effects = filterEffects(config).mapNotNull { effect ->
            val relativePath = effect.relativePath
            if(!relativePath.isNullOrEmpty()) {
                //获取对应的OF特效配置文件路径
                Effect2("${prefix}${relativePath}", "effect0.ofeffect").also {
                    val file = File(it.path)
                    if (!file.exists()) {
                        tempErrorType.element = ErrorType.FILM
                        throw FimoException(ErrorType.FILM, "this film of is lost!")
                    }
                }
            } else {
                null
            }
        }.let {
            if (it.isEmpty()) {
                tempErrorType.element = ErrorType.FILM
                throw FimoException(ErrorType.FILM, "OF list is empty, render quit!")
            } else {
                it
            }
        }.also {
            //第一个特效以裁剪后的图片作为纹理
            val first = it[0]
            // As in renderAttempt, the first effect gets one texture per cropped file.
            first.textures = ArrayList(croppedFiles.map { p -> Texture(BitmapFactory.decodeFile(p.path)) })
            arrayListOf<FilterParam>().apply {
                extra?.forEach { (t, u) -> add(FilterParam(t, u)) }
            }
        }
        //进行渲染
        val payList = helper.selectFilters(croppedFiles, effects, extra)
        val bitmap = OFRender.render(payList, helper.shouldSkipCrop()).await()
        AnalyticsUtils.endRecord("$renderTag 渲染成图")
        val suf = FileSuffixUtils.imgPathSuffix(ori.path).lowercase(Locale.getDefault())

        val internalCacheFile =
            AppCacheFileUtils.getCacheDir("effect_photo")
        val time = System.currentTimeMillis().toString()
        val olardPath = "${internalCacheFile.absolutePath}${File.separator}FIMO_$time$suf"
        // The path is published before the file exists, so a later failure in this attempt can
        // leave it pointing to an incomplete file.
        resultPath.element = olardPath
        val getNewProductionPath = File(olardPath)
        if (getNewProductionPath.exists()) {
            getNewProductionPath.delete()
        }
        if (!getNewProductionPath.createNewFile()) {
            throw RuntimeException("File creation failed : ${getNewProductionPath.absolutePath}")
        }
        //5.保存成图及exif到内部目录
        AnalyticsUtils.startRecord("$renderTag 成图保存到内部")
        // EXIF taken from the first crop is written along with the unbordered bitmap.
        helper.afterRender(bitmap, olardPath, exifInfo, context)
        LogUtils.i("成图尺寸 width: ${bitmap.width}, height: ${bitmap.height}")
        AnalyticsUtils.endRecord("$renderTag 成图保存到内部")
    }

    //从raw资源读取Bitmap
    private fun decodeRawBitmap(context: Context, rawResId: Int): Bitmap? {
        // A zero resource id returns null, and both border callers then keep the source bitmap
        // unchanged.
        if (rawResId == 0) {
            LogUtils.i("getRawBitmap rawId is 0")
            return null
        }
        var inputStream: InputStream? = null
        var bitmap: Bitmap? = null
        // Decode errors are logged and give null. The stream is closed in finally on either path.
        try {
            inputStream = context.resources.openRawResource(rawResId)
            bitmap = BitmapFactory.decodeStream(inputStream)
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.e(e.message)
        } finally {
            try {
                inputStream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.e(e.message)
            }
        }
        return bitmap
    }

    private suspend fun makeNegative(
        originals: List<RenderOrgPhoto>,
        negativePath: String,
        path: String,
        isPositive: Boolean,
        needProduceNegative: Boolean,
        width: Int,
        height: Int,
        film: Film,
        livePhoto: MutableLiveData<FilmPhotoBean>,
        model: ICommonViewModel
    ) =
        withContext(Dispatchers.Default) {
            // Argument names differ from these parameters: isPositive goes to hasGenerateNegative,
            // path to tempFilePath, negativePath to outputFilePath, needProduceNegative to
            // storePhoto, width to photoType and height to sourceType.
            makeNegativeBlock(
                hasGenerateNegative = isPositive,
                service = this@RenderPictureServiceImpl,
                bean = film,
                tempFilePath = path,
                renderOrgPhotos = originals,
                outputFilePath = negativePath,
                storePhoto = needProduceNegative,
                photoType = width,
                sourceType = height,
                photoLiveData = livePhoto,
                viewModel = model
            )
        }

    private fun filterEffects(effects: List<EffectInfo>): List<EffectInfo> {
        val show = AppPreferences.instance.isShowPhotoDate
        // With the date preference off, effects whose time switch is true are removed. Null or
        // false entries are kept.
        return if (show) effects else effects.filter { it.isFollowTimeSwitch != true }
    }

    private fun clearLocalFilm(context: Context, film: Film) {
        // Deleting the whole local effect directory is the recovery step for a film error before
        // the retry attempt.
        val localFilmOfDir = FilmZipManager.localFilmOfDir(film)
        val file = File(localFilmOfDir)
        if (file.exists()) {
            file.deleteRecursively()
        }
    }


    /**
     * Puts the source on a white canvas enlarged by the start offsets plus paddings, then
     * stretches the border image over the whole canvas. Both input bitmaps are recycled, so
     * callers must use only the returned one.
     */
    private fun drawBorder(
        sourceBmp: Bitmap,
        bgBmp: Bitmap?,
        startX: Float,
        startY: Float,
        paddingH: Float,
        paddingV: Float
    ): Bitmap {
        // With no border image, the source comes back unchanged and unrecycled.
        bgBmp ?: run {
            LogUtils.i("renderBorderPic bgBmp is null")
            return sourceBmp
        }
        val sourceWidth = sourceBmp.width
        val sourceHeight = sourceBmp.height

        // Each side's extra size is truncated to Int after adding start and padding. For example,
        // 512.4 + 600.3 adds 1112 px.
        val newWidth = sourceWidth + (paddingH + startX).toInt()
        val newHeight = sourceHeight + (paddingV + startY).toInt()
        val canvasBmp = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(canvasBmp)

        val paint = Paint()
        canvas.drawColor(Color.WHITE)
        // The source is drawn at the start offset and then recycled, since only the canvas copy is
        // used afterwards.
        canvas.drawBitmap(sourceBmp, startX, startY, paint)
        if (sourceBmp != canvasBmp && !sourceBmp.isRecycled) {
            sourceBmp.recycle()
        }

        val matrix = Matrix()
        // Width and height are scaled separately, so the border image fills the canvas exactly
        // even if its aspect ratio differs. The photo shows only where the border image is
        // transparent.
        if (bgBmp.width > 0 && bgBmp.height > 0) {
            val ratioW = newWidth * 1f / bgBmp.width
            val ratioH = newHeight * 1f / bgBmp.height
            matrix.postScale(ratioW, ratioH)
        }
        //将背景图缩放到整个画布，覆盖在源图之上
        canvas.drawBitmap(bgBmp, matrix, paint)
        if (canvasBmp != bgBmp && !bgBmp.isRecycled) {
            bgBmp.recycle()
        }
        canvas.save()
        return canvasBmp
    }

    private fun applyTearFrame(context: Context, sourceBmp: Bitmap): Bitmap {
        val frame = decodeRawBitmap(context, R.raw.pic_tear_bg)
            ?: return sourceBmp

        val frameWidth = frame.width
        val frameHeight = frame.height

        // Transforms apply in order: rotate about the origin, then scale the source to a 1170×1560
        // box, then move it to the given offset on the frame canvas. Example: a 3000×4000 source
        // scales by 0.39 on both axes.
        val matrix = Matrix().apply {
            postRotate(-1.5f)
            postScale(1170f / sourceBmp.width, 1560f / sourceBmp.height)
            postTranslate(930f, 1738f)
        }

        // The output size equals the frame image size, whatever the source size.
        val composeBmp = Bitmap.createBitmap(frameWidth, frameHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(composeBmp)
        val paint = Paint()

        // The photo is drawn first and recycled, then the frame is drawn over it with SRC_OVER, so
        // the photo shows through the frame's transparent areas.
        canvas.drawBitmap(sourceBmp, matrix, paint)
        if (sourceBmp != composeBmp && !sourceBmp.isRecycled) {
            sourceBmp.recycle()
        }

        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
        canvas.drawBitmap(frame, 0f, 0f, paint)

        if (frame != composeBmp && !frame.isRecycled) {
            frame.recycle()
        }
        canvas.save()
        return composeBmp
    }

    /**
     * 保存照片记录
     */
    internal suspend fun storePhoto(
        negativePath: String,
        originals: List<RenderOrgPhoto>,
        path: String,
        width: Int,
        height: Int,
        livePhoto: MutableLiveData<FilmPhotoBean>,
        model: ICommonViewModel
    ) =
        withContext(Dispatchers.Default) {
            // Runs storePhotoBlock on the default dispatcher. In renderAttempt it is reached only
            // when needProduceNegative is false.
            storePhotoBlock(livePhoto, path, originals, negativePath, width, height, model)
        }
}
