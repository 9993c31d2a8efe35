/*
 * Adds face-centre points to the first effect of a film render and reports that cropping is
 * skipped. selectFilters appends CenterX and CenterY parameters, each carrying only a face-centre
 * preset, to the first effect's parameter list and changes that effect in place. The companion
 * object holds the parameter keys with a getter for each.
 */
package app.film.render

import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import com.pririvia.camera.renderpicture.helper.BaseFilmRenderHelper
import app.effect.config.Effect2
import app.render.model.FilterParam
import com.yy.android.ofcamerarender.ofrender.bean.OFFilterParamPreset

class CenterBlurRenderHelper(film: Film) : BaseFilmRenderHelper(film) {
    /**
     * Always returns true, whatever the film or photos.
     */
    override fun shouldSkipCrop(): Boolean {
        return true
    }

    override fun selectFilters(
        originalPhotoInfoList: List<RenderOrgPhoto>,
        ofFilterList: List<Effect2>,
        additionalParams: Map<String, String>?
    ): List<Effect2> {
        // An empty effect list is returned as is.
        if(ofFilterList.isNotEmpty()) {
            // Reuses the effect's own list when it exists, so the two points follow any parameters
            // already there; when it is null a new list is made and stored back below. Each call
            // appends again, so calling twice on the same effect gives duplicate keys.
            val list = ofFilterList[0].parameters ?: ArrayList<FilterParam>()
            list.add(FilterParam(KEY_CENTER_X, preset = OFFilterParamPreset.FACE_CENTER_X))
            list.add(FilterParam(KEY_CENTER_Y, preset = OFFilterParamPreset.FACE_CENTER_Y))
            ofFilterList[0].parameters = list
        }
        return ofFilterList
    }
    companion object{
        const val KEY_CENTER_X = "CenterX"
        const val KEY_CENTER_Y = "CenterY"
        const val KEY_ANGLE = "Angle"
        const val KEY_BLUR = "Blur"
        const val KEY_RADIUS = "Radius"
        const val KEY_CAMERA_ANGLE = "Camera_Angle"
        fun getCenterXKey() = KEY_CENTER_X
        fun getAngleKey() = KEY_ANGLE
        fun getRadiusKey() = KEY_RADIUS
        fun getCenterYKey() = KEY_CENTER_Y
        fun getBlurKey() = KEY_BLUR
        fun getCameraAngleKey() = KEY_CAMERA_ANGLE
    }
}
