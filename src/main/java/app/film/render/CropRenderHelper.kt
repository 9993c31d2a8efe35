/*
 * Crops a single photo to the film's crop ratio. cropPhotos reads only the bounds of the first
 * photo and sets the target width to the photo's longer side and the height to that side times the
 * ratio. It returns the list unchanged when isWithin accepts the height against either side.
 * Otherwise it calls cropAndSave.
 */
package app.film.render

import android.graphics.BitmapFactory
import app.effect.size.Size2
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import app.camera.util.isWithin
import kotlin.math.max

class CropRenderHelper(film: Film) : PlainFilmRenderHelper(film) {

    override suspend fun cropPhotos(photoList: List<RenderOrgPhoto>): List<RenderOrgPhoto> {
        val photo = photoList[0]
        val option = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(photo.path, option)
        // For example, a 4000x3000 photo with ratio 0.5 gives size 4000 and height 2000.
        val size = max(option.outWidth, option.outHeight)
        val height = (size * film.cropRatio.value).toInt()
        if(height.isWithin(option.outWidth)
            || height.isWithin(option.outHeight)){
            return photoList
        }
        val width =  size
        // A portrait photo gets -90f; landscape and square photos get 0f.
        val angle = if(option.outWidth < option.outHeight){
            -90f
        } else {
            0f
        }
        return cropAndSave(photoList, Size2(width, height), angle)
    }
}
