/*
 * Builds a scaled negative preview for a video from a frame saved at photoPath. The frame is
 * scaled into a cache file named after the video, read back, rendered through the black-and-white
 * or color negative effect, and written over that same file as a JPEG. Unlike the photo version,
 * it stores nothing and always renders.
 */
package com.pririvia.camera.renderpicture

import android.graphics.BitmapFactory
import app.loading2.FileSuffixUtils.imgPathSuffix
import app.camera.util.AnalyticsUtils
import app.camera.util.BitmapFileWriter
import app.camera.util.BuglyHelper
import app.effect.config.Effect2
import app.effect.texture.Texture
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.util.AppCacheFileUtils
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.yy.android.ofcamerarender.ofrender.OFRender
import java.io.File
import java.util.Locale

internal suspend fun makeVideoNegativeBlock(photoPath: String, videoName: String, service: RenderPictureServiceImpl, bean: FilmPhotoBean?) {
    val stype = imgPathSuffix(photoPath)
    val stype1 = stype.toLowerCase(Locale.getDefault())
    // 渲染负片
    val videoPreviewPath =
            AppCacheFileUtils.getCacheDirByKey("effect_photo").absolutePath + File.separator + "Video_Negative_" + videoName + stype1
    val decodeFile = BitmapFactory.decodeFile(photoPath)
    BitmapFileWriter.scaleAndSave(decodeFile, videoPreviewPath, 400)   // 生成负片，缩放负片
    AnalyticsUtils.startRecord("${service.getRenderTag()} 渲染负片")
    val negativeFile = File(videoPreviewPath)
    // A missing scaled file is reported and logged, and the render is skipped.
    if (negativeFile.exists().not()) {
        val e = RuntimeException("")
        BuglyHelper.reportException(e)
        LogUtils.d("negative save fail:${e.message}", e)
    } else {
        val decodeFile2 = BitmapFactory.decodeFile(videoPreviewPath)
        val bwConfig = AppCacheFileUtils.getCacheDirByKey("negative")
        var negativePackageName = ""
        // A null bean or film falls through to Color.zip.
        if (bean?.film?.color == "B&W" || bean?.film?.color == "黑白") {
            negativePackageName = "BW.zip"
        } else {
            negativePackageName = "Color.zip"
        }
        val filter7 = Effect2(
                path = bwConfig.absolutePath + File.separator + negativePackageName,
                effectName = "effect0.ofeffect",
                textures = arrayListOf(Texture(decodeFile2))
        )
        val effect0 = OFRender.render(arrayListOf(filter7), false)
        val bckBitmap = effect0.await()
        AnalyticsUtils.endRecord("${service.getRenderTag()} 渲染负片")
        AnalyticsUtils.startRecord("${service.getRenderTag()} 负片保存")
        BitmapFileWriter.saveJpeg(bckBitmap
                , videoPreviewPath)
        AnalyticsUtils.endRecord("${service.getRenderTag()} 负片保存")
    }
}
