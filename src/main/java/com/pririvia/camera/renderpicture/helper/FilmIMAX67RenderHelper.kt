/*
 * Crops the first photo to the film's cropRatio when its bounds don't already match, rendering
 * through cropAndSave at 88% of the computed frame.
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

class FilmIMAX67RenderHelper(
    film: Film
): PlainFilmRenderHelper(film) {

    override suspend fun cropPhotos(
        originalPhotoInfoList: List<RenderOrgPhoto>
    ): List<RenderOrgPhoto> = withContext(Dispatchers.Default) {
        val path = originalPhotoInfoList[0]
        // An empty path would make the bounds decode fail, so the list is returned as is.
        if (path.path.isEmpty()) {
            return@withContext originalPhotoInfoList
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path.path, options)
        val width = min(options.outWidth, options.outHeight)
        // The short side divided by the ratio gives the target long side. For example, 4000x3000
        // with a value of 1.25 gives width 3000 and height 2400.
        val height = (width / film.cropRatio.value).toInt()
        // If either image side already passes isWithin against the target, no crop is done.
        if (options.outWidth.isWithin(height) || options.outHeight.isWithin(height)) {
            return@withContext originalPhotoInfoList
        }

        // Continuing the example: 3000 * 0.88 = 2640 and 2400 * 0.88 = 2112.
        val cropWidth = width * 0.88
        val cropHeight = height * 0.88

        // A wider-than-tall image puts cropHeight first, so 4000x3000 gives Size2(2112, 2640).
        val size = if (options.outWidth > options.outHeight) {
            Size2(cropHeight.toInt(), cropWidth.toInt())
        } else {
            Size2(cropWidth.toInt(), cropHeight.toInt())
        }
        cropAndSave(originalPhotoInfoList, size)
    }
}
