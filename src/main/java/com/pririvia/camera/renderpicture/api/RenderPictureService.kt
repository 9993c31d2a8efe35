/*
 * Defines an asynchronous rendering contract: callers pass photo paths with angles plus optional
 * string effect parameters and await Deferred results. It also covers negative video creation,
 * creating a RenderManager and looking up effect values by angle.
 */
package com.pririvia.camera.renderpicture.api

import android.content.Context
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import app.render.RenderManager
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPhotoBean
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import com.pririvia.camera.renderpicture.api.bean.TseEffectParam
import kotlinx.coroutines.Deferred

@Keep
interface RenderPictureService {
    /**
     * Callers await the Deferred; default arguments let them omit compress and effectParam.
     */
    fun render(context: Context, liveData: MutableLiveData<FilmPhotoBean>, list: List<RenderOrgPhoto>,
               compress: Boolean = false, mode: Int, effectParam: Map<String, String>? = null): Deferred<Boolean>

    fun renderToFile(context: Context, photo: com.pririvia.camera.data.api.bean.Film, list: List<RenderOrgPhoto>,
                     type: Int, effectParam: Map<String, String>?, compress: Boolean = false): Deferred<String?>

    /**
     * Being suspend, it can only be called from a coroutine.
     */
    suspend fun makeVideoNegative(origin: String, target: String, originFilmPhotoBean: FilmPhotoBean?)

    fun createRender(): RenderManager

    fun getTseEffectParam(angle: Int): TseEffectParam

    /**
     * Compile-time Int constants, read as RenderPictureService.CAMERA and CROP.
     */
    companion object {
        const val CAMERA = 1
        const val CROP = 2
    }
}
