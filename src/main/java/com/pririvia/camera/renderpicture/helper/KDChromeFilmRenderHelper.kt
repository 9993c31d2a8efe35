/*
 * Replaces the default save in afterRender: it runs KDchrome.slider on the rendered bitmap with
 * the save path, film.cameraIndex as day and the EXIF, then writes the film EXIF onto savePath.
 */
package com.pririvia.camera.renderpicture.helper

import android.content.Context
import android.graphics.Bitmap
import androidx.exifinterface.media.ExifInterface
import app.camera.util.AnalyticsUtils
import app.film.render.PlainFilmRenderHelper
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.renderpicture.KDchrome

class KDChromeFilmRenderHelper(
    film: Film
): PlainFilmRenderHelper(film) {

    override suspend fun afterRender(
        originBitmap: Bitmap,
        savePath: String,
        exif: ExifInterface?,
        context: Context?
    ) {
        // cropAndSave calls afterRender without a context, so on that path this returns before
        // slider or EXIF writing runs.
        if (context == null) {
            return
        }
        AnalyticsUtils.startRecord("KDchrome")
        KDchrome.slider(
            context = context,
            filePath = savePath,
            bitmap = originBitmap,
            imageWidth = originBitmap.width,
            imageHeight = originBitmap.height,
            day = film.cameraIndex,
            ei = exif,
        )
        // EXIF goes onto savePath only after slider, which is given that same path.
        writeEffectExif(
            originBitmap = originBitmap,
            savePath = savePath,
            exif = exif,
        )
        AnalyticsUtils.endRecord("KDchrome")
    }
}
