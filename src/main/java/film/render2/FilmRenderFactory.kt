/*
 * Chooses the render helper for a film. A helper for a special film type is preferred, otherwise
 * one is picked by picture format. Films with doubleSize set to 1 get a plain or 120 helper
 * instead when their output crop ratio differs from their own or their camera size changed, and a
 * statistics event records the switch. FilmRenderFactory only exposes the extension function as an
 * object method.
 */
package film.render2

import app.film.render.CenterBlurRenderHelper
import app.film.render.ColorTypeRenderHelper
import app.film.render.CropRenderHelper
import app.film.render.DualPhotoRenderHelper
import app.film.render.PlainFilmRenderHelper
import app.film.render.RotationEffectRenderHelper
import app.stats.StatisticsDispatcher
import com.pririvia.camera.data.api.bean.CropRatio
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPicture
import com.pririvia.camera.renderpicture.helper.BaseFilmRenderHelper
import com.pririvia.camera.renderpicture.helper.Film120RenderHelper
import com.pririvia.camera.renderpicture.helper.FilmIMAX67RenderHelper
import com.pririvia.camera.renderpicture.helper.KDChromeFilmRenderHelper
import com.pririvia.camera.renderpicture.helper.Tse50FilmRenderHelper

fun Film.createRenderHelper(flag: Int): BaseFilmRenderHelper {
    // Special films (TSE50, Beauty400, Prism100) take priority over their picture format; only a
    // null from createSpecialHelper falls back to the format.
    var helper = createSpecialHelper(this) ?: createByPictureFormat(this)
    if (doubleSize == 1){
        val shouldUseDoubleSize = outPutCropRatio != null && outPutCropRatio != this.cropRatio
        val cameraSizeChanged = hadCameraSizeChange == true
        if ((shouldUseDoubleSize || cameraSizeChanged)) {
            val cropRatio: String
            // The override discards the earlier choice: a 1:1 film gets PlainFilmRenderHelper and
            // is logged as "3:2", any other ratio gets Film120RenderHelper and is logged as "1:1".
            when (this.cropRatio) {
                CropRatio.RATIO_1_1 -> {
                    helper = PlainFilmRenderHelper(this)
                    cropRatio = "3:2"
                }
                else -> {
                    helper = Film120RenderHelper(this)
                    cropRatio = "1:1"
                }
            }
            val paramsMap = HashMap<String, String>()
            paramsMap["key2"] = cropRatio
            // flag 1 logs "Camera" and flag 2 logs "Crop"; any other flag still sends the event,
            // with only key2.
            when (flag) {
                1 -> {
                    paramsMap["key1"] = "Camera"
                }
                2 -> {
                    paramsMap["key1"] = "Crop"
                }
            }
            StatisticsDispatcher.getInstance()
                .logEventWithParams("70001", "1001", paramsMap)
        }
    }
    return helper
}

private fun createByPictureFormat(film: Film): BaseFilmRenderHelper {
    return when(film.pictureFormat) {
        FilmPicture.PIC_XPAN -> CropRenderHelper(film)
        FilmPicture.PIC_DE_200 -> RotationEffectRenderHelper(film)
        FilmPicture.PIC_CENTURIA -> DualPhotoRenderHelper(film)
        FilmPicture.PIC_KDCHROME -> KDChromeFilmRenderHelper(film)
        FilmPicture.PIC_IMAX67 -> FilmIMAX67RenderHelper(film)
        // Both 120 formats share one helper, and any format not listed falls back to the plain
        // helper.
        FilmPicture.PIC_120, FilmPicture.PIC_2020NY120 -> Film120RenderHelper(film)
        else -> PlainFilmRenderHelper(film)
    }
}

private fun createSpecialHelper(film: Film): BaseFilmRenderHelper? {
    return when {
        film.isTse50Film -> {
            Tse50FilmRenderHelper(film)
        }
        film.isBeauty400 -> {
            CenterBlurRenderHelper(film)
        }
        film.isPrism100 -> {
            ColorTypeRenderHelper(film)
        }
        else -> null
    }
}

object FilmRenderFactory {
    fun createRenderHelper(film: Film, flag: Int): BaseFilmRenderHelper = film.createRenderHelper(flag)
}
