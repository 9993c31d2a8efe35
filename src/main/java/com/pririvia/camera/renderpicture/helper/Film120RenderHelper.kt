/*
 * Crops the first photo to a square unless its sides already pass isWithin. Only the image bounds
 * are decoded to measure it, and the crop goes through cropAndSave at 90% of the shorter side.
 */
package com.pririvia.camera.renderpicture.helper

import android.graphics.BitmapFactory
import app.camera.util.isWithin
import app.film.render.PlainFilmRenderHelper
import app.effect.size.Size2
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.min

class Film120RenderHelper(
    film: Film
): PlainFilmRenderHelper(film) {

    override suspend fun cropPhotos(
        originalPhotoInfoList: List<RenderOrgPhoto>
    ): List<RenderOrgPhoto> = withContext(Dispatchers.Default) {
        // Only the first photo's bounds decide whether the crop happens.
        val path = originalPhotoInfoList[0]
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path.path, options)
        if (options.outWidth.isWithin(options.outHeight)) {
            return@withContext originalPhotoInfoList
        }
        // For example, 4000x3000 gives 3000 * 0.9 = 2700, so Size2(2700, 2700).
        val size = min(
            options.outWidth,
            options.outHeight
        ) * 0.9
        cropAndSave(originalPhotoInfoList, Size2(size.toInt(), size.toInt()))
    }
}
