/*
 * Base class for per-film render steps: subclasses override hooks to crop input photos, pick
 * filters and post-process the rendered bitmap, while the defaults pass photos through unchanged
 * and save output with EXIF. maybeSaveOrigin puts existing original photos in the album only when
 * both the app preference and the caller's flag allow it. cropAndSave decodes every input into a
 * texture, renders them through one TransformEffect, and hands the bitmap to afterRender. The
 * default afterRender writes that bitmap back to the first input's path. writeEffectExif stamps
 * the film's name and ISO plus the bitmap size into EXIF read before rendering, then copies it
 * onto the saved file.
 */
package com.pririvia.camera.renderpicture.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.exifinterface.media.ExifInterface
import app.camera.util.AnalyticsUtils
import app.camera.util.BitmapFileWriter
import app.device.AppPreferences
import app.device.FileCopyHelper
import app.device.PhotoSaver
import app.effect.size.Size2
import app.effect.config.Effect2
import app.effect.config.TransformEffect
import app.effect.texture.Texture
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.util.AppCacheFileUtils
import com.pririvia.camera.common.util.FimoSavePhotoType
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import com.yy.android.ofcamerarender.ofrender.OFRender
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

@Suppress("MemberVisibilityCanBePrivate")
abstract class BaseFilmRenderHelper(
    val film: Film
) {

    /**
     * Open hook; the default forwards to saveOriginPhotos, which does nothing unless the stored
     * preference and saveOriginalPicture are both true.
     */
    open suspend fun maybeSaveOrigin(
        context: Context,
        originalPhotoInfoList: List<RenderOrgPhoto>,
        saveOriginalPicture: Boolean,
        singleFilterPaths: Map<String, String>? = null
    ) {
        saveOriginPhotos(
            context,
            originalPhotoInfoList,
            saveOriginalPicture,
            singleFilterPaths
        )
    }

    /**
     * The default returns the input list unchanged; cropping subclasses override this and call
     * cropAndSave.
     */
    open suspend fun cropPhotos(
        originalPhotoInfoList: List<RenderOrgPhoto>,
    ): List<RenderOrgPhoto> {
        return passThroughPhotos(originalPhotoInfoList)
    }

    open fun shouldSkipCrop(): Boolean {
        return false
    }

    /**
     * The default keeps every filter and ignores the photo list and path map.
     */
    open fun selectFilters(
        originalPhotoInfoList: List<RenderOrgPhoto>,
        ofFilterList: List<Effect2>,
        singleFilterPaths: Map<String, String>?,
    ): List<Effect2> {
        return ofFilterList
    }

    /**
     * cropAndSave calls this without a context, so context is null on that path; the default
     * writes the bitmap to savePath and then the film EXIF.
     */
    open suspend fun afterRender(
        originBitmap: Bitmap,
        savePath: String,
        exif: ExifInterface?,
        context: Context? = null,
    ) {
        saveRenderedBitmap(
            originBitmap,
            savePath,
            exif,
            context
        )
    }

    /**
     * Runs on Dispatchers.Default. Index 0 supplies the output path, so an empty list throws; an
     * empty first path returns the list untouched.
     */
    suspend fun cropAndSave(
        originList: List<RenderOrgPhoto>,
        size2: Size2,
        maxSideLength: Float = 0f,
    ): List<RenderOrgPhoto> = withContext(Dispatchers.Default) {
        val savePath = originList[0].path
        if (savePath.isEmpty()) {
            return@withContext originList
        }
        // EXIF is read before the render overwrites the file, so the original metadata can be
        // written back; any read failure gives null, and EXIF writing is then skipped.
        val exif = try {
            ExifInterface(savePath)
        } catch (e: Exception) {
            null
        }
        val effect = TransformEffect(maxSideLength, textureSize = size2)
        // Each input path is decoded at full size into one texture, in list order.
        val textures = originList.map {
            Texture(BitmapFactory.decodeFile(it.path))
        }
        effect.textures = ArrayList(textures)
        // await suspends until the render finishes and yields the result bitmap.
        val bitmap = OFRender.render(listOf(effect)).await()
        afterRender(
            originBitmap = bitmap,
            savePath = savePath,
            exif = exif,
        )
        // Returns a single entry at the first path, however many photos went in.
        listOf(RenderOrgPhoto(savePath, 0))
    }

    private suspend fun passThroughPhotos(
        originalPhotoInfoList: List<RenderOrgPhoto>
    ) = originalPhotoInfoList

    private suspend fun saveRenderedBitmap(
        originBitmap: Bitmap,
        savePath: String,
        exif: ExifInterface?,
        context: Context? = null,
    ) {
        // The image is written first because writeEffectExif copies EXIF onto the file that must
        // already exist at savePath.
        BitmapFileWriter.scaleAndSave(originBitmap, savePath, 0)
        writeEffectExif(
            originBitmap = originBitmap,
            savePath = savePath,
            exif = exif,
        )
    }

    /**
     * Modifies the passed exif with film name, ISO and bitmap width and height, then copies it
     * onto savePath. A null exif does nothing, and any exception is logged at debug level instead
     * of thrown.
     */
    fun writeEffectExif(
        originBitmap: Bitmap,
        savePath: String,
        exif: ExifInterface?,
    ) {
        if (exif == null) {
            return
        }
        try {
            FileCopyHelper.writeCameraInfo(
                exif = exif,
                filmName = film.name,
                filmIso = film.ISO,
                width = originBitmap.width,
                height = originBitmap.height,
            )
            FileCopyHelper.copyExifToFile(
                file = File(savePath),
                exif = exif,
            )
        } catch (e: Exception) {
            LogUtils.d("make effect exif error: $e")
        }
    }

    // 保存原图
    private suspend fun saveOriginPhotos(
        context: Context,
        originalPhotoInfoList: List<RenderOrgPhoto>,
        saveOriginalPicture: Boolean,
        singleFilterPaths: Map<String, String>? = null,
    ) {
        // Both the app-wide preference and the per-call flag must be true.
        if (!AppPreferences.instance.isSaveOriginalPicture || !saveOriginalPicture) return

        LogUtils.i("开始保存原图")

        // 检查原图保存路径是否存在
        val saveDirectory = AppCacheFileUtils.getDir("Camera")
        // If the Camera cache directory is missing, nothing is saved.
        if (!saveDirectory.exists()) {
            LogUtils.d("DCIM/Camera not exists")
            return
        }

        AnalyticsUtils.startRecord("[PictureTaken]Copy-Bitmap-Local")
        val validPaths = mutableListOf<RenderOrgPhoto>()
        // Entries whose files no longer exist are dropped without notice.
        for (p in originalPhotoInfoList) {
            if (File(p.path).exists()) {
                validPaths.add(p)
            }
        }
        for (p in validPaths) {
            // 添加原图到相册
            PhotoSaver.savePathToAlbum(context, p.path, FimoSavePhotoType.ORIGINAL)
        }
        AnalyticsUtils.endRecord("[PictureTaken]Copy-Bitmap-Local")
        LogUtils.i("保存原图成功")
    }
}
