/*
 * Prepares a film effect for a cropped photo, previews it, and hands off the final render. init
 * builds an Effect2 filter from the film's zip. startRender creates a renderer and publishes its
 * first successful bitmap to renderResult. updateEffectParams writes TSE-50 values into
 * effectParams and re-renders. doEffectAction combines those values with the current offset and
 * angle and passes the photo to the crop listener. init must run before startRender, which throws
 * if no filter was built.
 */
package com.pririvia.camera.gallery.crop.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.renderpicture.api.RenderPictureService
import com.pririvia.camera.renderpicture.api.bean.PreRenderBitmapInfo
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import com.pririvia.camera.renderpicture.helper.Tse50FilmRenderHelper
import app.render.RenderManager
import app.effect.config.Effect2
import app.effect.texture.Texture
import app.render.model.FilterParam
import app.stats.StatisticsDispatcher
import app.thread2.DelayedTasks
import crop.launch.CropLauncher
import crop.launch.ExifUtils
import film.cache.FilmZipCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis
import java.io.File
import java.util.HashMap

class CropWithEffectViewModel : CropViewModel() {
    private var renderer: RenderManager? = null
    private var filter: Effect2? = null
    /**
     * Set on the first success or on any failure; once true, the success callback ignores later
     * bitmaps.
     */
    var rendered: Boolean = false
    /**
     * Passed to getTseEffectParam to look up the blur and radius values.
     */
    var effectId = 18
    override var offsetX = 0.5f
    override var offsetY = 0.5f
    /**
     * Filled by applyTseParams for the preview; doEffectAction copies it as the base for the final
     * render.
     */
    var effectParams: HashMap<String, String> = hashMapOf()
    val renderResult: MutableLiveData<Bitmap> = MutableLiveData()

    override fun doEffectAction(
        activity: FragmentActivity,
        photoPath: String,
        usePreRender: Boolean?
    ): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        val film = film

        if (film == null) {
            LogUtils.d("胶卷丢失了！！！")
            result.postValue(false)

            return result
        }

        val exif = ExifUtils.getRotationDegrees(ExifUtils.getExifOrientation(activity, Uri.fromFile(File(photoPath))))
        // An EXIF rotation of 90 or 270 takes 90 from the angle, e.g. lastAngle 10, rotation 0,
        // EXIF 90 gives -80.
        val extraRotation = if (exif == 90 || exif == 270) {
            90f
        } else {
            0f
        }

        //统计
        val map = HashMap<String, String>()
        map["key1"] = film.tip
        StatisticsDispatcher.getInstance().logEventWithParams(
            "20002",
            "1002",
            map
        )

        // The returned LiveData is empty at first and is filled later by the crop listener; if
        // there is no listener, nothing is ever posted.
        viewModelScope.launch(Dispatchers.Main) {

            // Works on a copy, so these final overrides leave the preview's effectParams
            // untouched.
            val renderParams = HashMap(effectParams)
            renderParams[Tse50FilmRenderHelper.centerXKey] = offsetX.toString()
            renderParams[Tse50FilmRenderHelper.centerYKey] = offsetY.toString()
            renderParams[Tse50FilmRenderHelper.angleKey] =
                (lastAngle + rotation - extraRotation).toString()

            val photos = arrayListOf<RenderOrgPhoto>()

            val option = BitmapFactory.Options()
            // Reads only the image size, without allocating pixels.
            option.inJustDecodeBounds = true
            BitmapFactory.decodeFile(photoPath, option)
            LogUtils.i("裁剪的图片尺寸 width: ${option.outWidth}" + " height: ${option.outHeight}")

            photos.add(
                RenderOrgPhoto(
                    photoPath,
                    if (option.outWidth >= option.outHeight) 270 else 0
                )
            )

            CropLauncher.getInstance().getCropListener()?.renderPhotos(
                activity,
                film,
                photos,
                result,
                renderParams
            )
        }

        return result
    }

    override suspend fun init(activity: FragmentActivity, photoPath: String) {
        super.init(activity, photoPath)

        // Requires film to be set by super.init; with a null film no filter is built.
        val zip = film?.let { FilmZipCache.getFilmZip(it) }
        zip?.run {
            if (path2.isNullOrEmpty() || name2.isNullOrEmpty()) {
                return
            }

            // Loads effect0.ofeffect from path2; if path2 or name2 is missing, filter stays null
            // and startRender throws.
            filter = Effect2(path2!!, "effect0.ofeffect")
        }
    }

    override fun onCleared() {
        super.onCleared()

        // Recycles the last preview bitmap along with the filter and renderer.
        renderResult.value?.recycle()
        filter?.textures?.clear()
        filter = null

        renderer?.stop()
        renderer = null
    }

    /**
     * 更新渲染参数
     */
    fun updateEffectParams() {
        // Does nothing until startRender has created a renderer.
        renderer ?: return

        // Only TSE-50 films re-render; the IF delta 100 branch currently applies nothing.
        when {
            film?.isTse50Film == true -> {
                applyTseParams()
            }

            film?.isIFDelta100Film == true -> {
                applyIfDelta100Params()
            }
        }
    }

    private fun applyTseParams() {
        val tse50 =
            Axis.getService(RenderPictureService::class.java)?.getTseEffectParam(effectId) ?: return

        effectParams[Tse50FilmRenderHelper.blurKey] = tse50.blur.toString()
        effectParams[Tse50FilmRenderHelper.radiusKey] = tse50.radius.toString()
        effectParams[Tse50FilmRenderHelper.angleKey] = lastAngle.toString()
        effectParams[Tse50FilmRenderHelper.centerXKey] = offsetX.toString()
        effectParams[Tse50FilmRenderHelper.centerYKey] = offsetY.toString()

        val pams = arrayListOf<FilterParam>()
        // Every entry becomes a FilterParam, including keys put there by other code, in HashMap
        // iteration order.
        effectParams.entries.forEach {
            pams.add(FilterParam(it.key, it.value))
        }
        filter?.run {
            parameters = pams

            renderer?.render(listOf(this))
        }
    }

    private fun applyIfDelta100Params() {
    }

    fun startRender(): MutableLiveData<Bitmap> {
        // Stops any earlier renderer before it is replaced, so two never run at once.
        renderer?.stop()

        renderer = Axis.getService(RenderPictureService::class.java)?.createRender()
        // Throws when init built no filter.
        renderer?.render(listOf(filter ?: throw RuntimeException("filter is null")))

        // 只接收首次渲染结果
        renderer?.setSuccessCallback { bitmap ->
            if (!rendered) {
                rendered = true
                // The new result is delivered on the main thread before the one it replaces is
                // recycled, so at most one rendered result stays alive here.
                DelayedTasks.postToMain {
                    val oldBitmap = renderResult.value
                    renderResult.value = bitmap
                    if (oldBitmap !== bitmap) {
                        oldBitmap?.recycle()
                    }
                }
            }
        }

        // Marks rendering done, so a success arriving later is dropped.
        renderer?.setFailureCallback { _, msg ->
            rendered = true
            LogUtils.d("crop fail, msg:$msg")
        }

        return renderResult
    }

    fun setPreRenderBitmaps(bitmapInfoList: ArrayList<PreRenderBitmapInfo>) {
        // Builds one texture per pre-rendered bitmap, in list order, and replaces the filter's
        // textures; does nothing if the filter is null.
        val textures = ArrayList<Texture>(bitmapInfoList.size)
        bitmapInfoList.forEach {
            textures.add(Texture(it.bitmap))
        }

        filter?.textures = textures
    }
}
