/*
 * Prepares the film package's own effect for this film by reading the center, angle, blur and
 * radius settings from a string map, turning the center to match the camera angle, and building
 * effect parameters. selectFilters puts that effect at the head of the render chain and moves the
 * first textured filter's textures onto it. maybeSaveOrigin renders the decoded source photos
 * through that effect alone and saves the result as the original picture.
 */
package com.pririvia.camera.renderpicture.helper

import android.content.Context
import android.graphics.BitmapFactory
import app.camera.util.AnalyticsUtils
import app.device.AppPreferences
import app.device.PhotoSaver
import app.effect.config.Effect2
import app.effect.texture.Texture
import app.render.model.FilterParam
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.util.FimoSavePhotoType
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import com.yy.android.ofcamerarender.ofrender.OFRender
import film.cache.FilmZipCache
import java.io.File

class Tse50FilmRenderHelper(film: Film) :
    BaseFilmRenderHelper(film) {
    /**
     * Each key is used both to read the incoming map and to name the produced FilterParam entry.
     */
    companion object{
        val centerXKey = "CenterX"
        val centerYKey = "CenterY"
        val angleKey = "Angle"
        val blurKey = "Blur"
        val radiusKey = "Radius"
        val cameraAngleKey = "Camera_Angle"
    }

    /**
     * The center defaults to 0.5 and the camera angle to 0 when absent. Angle, blur and radius are
     * passed on as raw strings, and only if present. A present value that is not numeric makes
     * toFloat throw.
     */
    private fun buildFilterParams(filterParams: Map<String, String>?): ArrayList<FilterParam> {
        val params = arrayListOf<FilterParam>()
        var x = filterParams?.get(centerXKey)?.toFloat() ?: 0.5f
        var y = filterParams?.get(centerYKey)?.toFloat() ?: 0.5f
        val angle = filterParams?.get(angleKey)
        val blur = filterParams?.get(blurKey)
        val radius = filterParams?.get(radiusKey)
        val cameraAngle = filterParams?.get(cameraAngleKey)?.toFloat() ?: 0f

        // Remap the center point for camera angles of 270°, 180° and 90°.
        when (cameraAngle) {
            // For 270 with (0.2, 0.7) the result is (0.8, 0.2), and for 180 it is (0.8, 0.3). Any
            // other angle, 0 included, keeps the point as given.
            270f -> {
                y = x
                x = 1 - x
            }
            180f -> {
                y = 1 - y; x = 1 - x
            }
            90f -> {
                x = 1 - x
                y = x
            }
        }

        params.add(FilterParam(centerXKey, x.toString()))
        params.add(FilterParam(centerYKey, y.toString()))

        if (angle != null) {
            params.add(FilterParam(angleKey, angle))
        }
        if (blur != null) {
            params.add(FilterParam(blurKey, blur))
        }
        if (radius != null) {
            params.add(FilterParam(radiusKey, radius))
        }
        return params
    }

    override suspend fun maybeSaveOrigin(
        context: Context,
        originalPhotoInfoList: List<RenderOrgPhoto>,
        saveOrigin: Boolean,
        filterParams: Map<String, String>?
    ) {
        //是否保存原图开关，不保存直接返回
        if (!AppPreferences.instance.isSaveOriginalPicture) return
        if (!saveOrigin) return
        //没有原图滤镜不用保存
        val path = FilmZipCache.getFilmZip(film)?.path?.takeIf { File(it).exists() } ?: return
        // Each source photo is decoded into a texture in list order. The first path is also handed
        // to the saver as the source file, so the list must not be empty.
        val photos = originalPhotoInfoList.map { BitmapFactory.decodeFile(it.path) }
        val filter = Effect2(
            path = path, effectName = "effect0.ofeffect"
        )
        filter.textures = ArrayList(photos.map { Texture(it) })
        filter.parameters = buildFilterParams(filterParams)
        // Renders only the film effect and waits for the bitmap before saving.
        val bitmap = OFRender.render(listOf(filter), false).await()
        AnalyticsUtils.startRecord("[PictureTaken]Save-Bitmap-Local")
        LogUtils.i("开始保存原图")
        PhotoSaver.saveBitmapToAlbum(
            context,
            File(originalPhotoInfoList.get(0).path),
            bitmap,
            FimoSavePhotoType.ORIGINAL
        )
        LogUtils.i("保存原图成功")
        AnalyticsUtils.endRecord("[PictureTaken]Save-Bitmap-Local")
    }

    override fun selectFilters(
        originalPhotoInfoList: List<RenderOrgPhoto>,
        ofFilterList: List<Effect2>,
        filterParams: Map<String, String>?
    ): List<Effect2> {
        // Keeps only filters whose texture list is non-empty. At least one is required, since
        // index 0 is read next.
        var choosed = arrayListOf<Effect2>()
        ofFilterList.forEach {
            if (it.textures?.isNotEmpty() == true) {
                choosed.add(it)
            }
        }
        val origFilter = choosed[0]
        // Extra effect from the film package takes over the textures of the first textured filter
        val filterParams= buildFilterParams(filterParams)
        val extra = FilmZipCache.getFilmZip(film)?.path?.takeIf { File(it).exists() }?.let {
            Effect2(
                path = it,
                effectName = "effect0.ofeffect",
                textures = origFilter.textures
            ).apply {
                this.parameters = filterParams
            }
        }
        // Once the extra effect holds the textures, the first textured filter gets an empty list,
        // so it no longer carries the source textures.
        if (extra != null) origFilter.textures = arrayListOf<Texture>()
        val filters = arrayListOf<Effect2>()
        if(extra!=null){
            filters.add(extra)
        }
        // Every input filter follows in its given order, textured or not. Without a film package,
        // the result is just a copy of the input list.
        filters.addAll(ofFilterList)
        return filters
    }
}
