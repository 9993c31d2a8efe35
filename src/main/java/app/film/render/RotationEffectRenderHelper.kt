/*
 * For exactly two photos, rotates the first photo's texture when the two photo angles differ and
 * builds an effect from "effect0.ofeffect" in the film's cached zip. That effect is sized to the
 * second photo and takes over the textures of the first effect that has any. The list it returns
 * holds the rotation, then the new effect, then every original effect; any part that was not built
 * is left out.
 */
package app.film.render

import android.graphics.BitmapFactory
import app.effect.config.Effect2
import app.effect.config.TransformEffect
import app.effect.size.Size2
import app.effect.texture.ResourceTexture
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import com.pririvia.camera.renderpicture.helper.BaseFilmRenderHelper
import film.cache.FilmZipCache

class RotationEffectRenderHelper(film: Film) : BaseFilmRenderHelper(film) {
    override fun selectFilters(
        originalPhotoInfoList: List<RenderOrgPhoto>,
        ofFilterList: List<Effect2>,
        additionalParams: Map<String, String>?
    ): List<Effect2> {
        // Any count other than two throws IllegalArgumentException.
        if (originalPhotoInfoList.size != 2) {
            throw IllegalArgumentException("photo size not equals 2!!")
        }
        val leftOp = BitmapFactory.Options().also {
            it.inJustDecodeBounds = true
        }
        val leftPhoto = originalPhotoInfoList[0]
        BitmapFactory.decodeFile(leftPhoto.path, leftOp)
        val rightOp = BitmapFactory.Options().also {
            it.inJustDecodeBounds = true
        }
        val rightPhoto = originalPhotoInfoList[1]
        BitmapFactory.decodeFile(rightPhoto.path, rightOp)
        // Throws IndexOutOfBoundsException when no effect has a non-empty texture list.
        val effects = ofFilterList.filter { !it.textures.isNullOrEmpty() }
        val ofFilter = effects[0]
        val textures = ofFilter.textures
        // 两张照片角度不同时，先旋转第一张的纹理
        val rotateTrans = if(leftPhoto.angle != rightPhoto.angle && (textures?.size ?: 0) > 0){
            // The mapped left angle plus the right angle gives the turn. For example, left 90 with
            // right 0 gives -90, left 90 with right 270 gives 180, and left 0 with right 90 gives
            // 90; other left angles map to 0.
            val angle = when(leftPhoto.angle){
                90 -> -90f
                180 -> 180f
                270 -> 90f
                else -> 0f
            } + rightPhoto.angle
            // The texture size comes from the second photo's bounds, with width and height not
            // swapped.
            TransformEffect(angle, textures = arrayListOf(textures!![0]), textureSize = Size2(rightOp.outWidth, rightOp.outHeight))
        } else {
            null
        }

        val filter = FilmZipCache.getFilmZip(film)?.path ?.let {
            Effect2(it, "effect0.ofeffect", textureSize = Size2(rightOp.outWidth, rightOp.outHeight)).also { ofEffect ->
                ofEffect.textures = if(rotateTrans != null){
                    // The first slot now reads a ResourceTexture with default arguments in place
                    // of the original first texture; with differing angles and only one texture,
                    // textures!![1] throws IndexOutOfBoundsException.
                    arrayListOf(ResourceTexture(), textures!![1])
                } else {
                    textures
                }
            }
        }
        // Moves the original textures to the new effect, leaving the first filter with none; without
        // that effect the first filter keeps them.
        if (filter != null) ofFilter.textures = ArrayList()

        val newParams = ArrayList<Effect2>().apply {
            rotateTrans?.let { add(it) }
            filter?.let { add(it) }
            addAll(ofFilterList)
        }
        return newParams
    }
}
