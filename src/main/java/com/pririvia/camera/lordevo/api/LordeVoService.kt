/*
 * Passes an activity, a film and its photos to the long-picture feature through toLordeVo.
 */
package com.pririvia.camera.lordevo.api

import android.app.Activity
import androidx.annotation.Keep
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Photo

/**
 * 长图服务
 *
 */
@Keep
interface LordeVoService {
    fun toLordeVo(
        activity: Activity,
        film: Film,
        photos: ArrayList<Photo>
    )
}
