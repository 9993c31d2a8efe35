/*
 * Produces the small negative image for a captured film photo and may record the photo. If a
 * negative already exists, it only hands off to service.storePhoto. Otherwise it decodes the
 * source, scales it into outputFilePath, renders it through the negative effect package and
 * rewrites that same file as a JPEG, then stores the photo if storePhoto is set. Timing records
 * keyed by the service's render tag wrap each stage.
 */
package com.pririvia.camera.renderpicture

import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import app.camera.util.AnalyticsUtils
import app.camera.util.BitmapFileWriter
import app.camera.util.BuglyHelper
import app.effect.config.Effect2
import app.effect.texture.Texture
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.util.AppCacheFileUtils
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.data.api.bean.ICommonViewModel
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import com.yy.android.ofcamerarender.ofrender.OFRender
import java.io.File

/**
 * @description: 渲染负片并保存
 */
internal suspend fun makeNegativeBlock(hasGenerateNegative: Boolean, service: RenderPictureServiceImpl, bean: Film
                                          , tempFilePath: String, renderOrgPhotos: List<RenderOrgPhoto>
                                          , outputFilePath: String, storePhoto: Boolean, photoType: Int, sourceType: Int
                                          , photoLiveData: MutableLiveData<com.pririvia.camera.data.api.bean.FilmPhotoBean>,
                                          viewModel: ICommonViewModel
){
    // 渲染负片
    if(hasGenerateNegative){
        // An existing negative skips rendering and always stores the photo, whatever the
        // storePhoto flag says.
        AnalyticsUtils.startRecord("${service.getRenderTag()} 负片保存")
        service.storePhoto(outputFilePath, renderOrgPhotos, tempFilePath, photoType, sourceType, photoLiveData, viewModel)
        AnalyticsUtils.endRecord("${service.getRenderTag()} 负片保存")

    }else{
        AnalyticsUtils.startRecord("${service.getRenderTag()} 渲染负片")

        //生成负片，缩放负片
        val negativeBit = BitmapFactory.decodeFile(if (bean.tip == "fimoCenturia100") tempFilePath else renderOrgPhotos[0].path)
        var watermarkPath = outputFilePath
        // The scaled copy is written to outputFilePath and read back below, so this one file is
        // both the effect input and the final output.
        negativeBit.let { b -> BitmapFileWriter.scaleAndSave(b, watermarkPath, 400) }
        var negativeImageFilePath = outputFilePath

        val negativeFile = File(negativeImageFilePath)
        // If scaling left no file, the failure is reported and logged, and nothing is rendered or
        // stored.
        if (negativeFile.exists().not()) {
            val e = RuntimeException("")
            BuglyHelper.reportException(e)
            LogUtils.d("negative save fail:${e.message}", e)
        } else {
            val bitmap = BitmapFactory.decodeFile(negativeImageFilePath)
            val bwConfig = AppCacheFileUtils.getCacheDirByKey("negative")
            var negativePackageName = ""
            // Films whose color is either "B&W" or "黑白" use BW.zip from the negative cache
            // directory; any other color uses Color.zip.
            if (bean.color == "B&W" || bean.color == "黑白") {
                negativePackageName = "BW.zip"
            } else {
                negativePackageName = "Color.zip"
            }
            val filter7 = Effect2(
                path = bwConfig.absolutePath + File.separator + negativePackageName,
                effectName = "effect0.ofeffect",
                textures = arrayListOf(Texture(bitmap))
            )
            val effect0 = OFRender.render(arrayListOf(filter7), false)
            // Suspends until the single-effect render finishes; the result then overwrites the
            // scaled file at the same path.
            val bckBitmap = effect0.await()
            AnalyticsUtils.endRecord("${service.getRenderTag()} 渲染负片")
            AnalyticsUtils.startRecord("${service.getRenderTag()} 负片保存")
            BitmapFileWriter.saveJpeg(bckBitmap
                    , negativeImageFilePath)
            if (storePhoto) {
                service.storePhoto(outputFilePath, renderOrgPhotos, tempFilePath, photoType, sourceType, photoLiveData, viewModel)
            }
            AnalyticsUtils.endRecord("${service.getRenderTag()} 负片保存")
        }
    }
}
