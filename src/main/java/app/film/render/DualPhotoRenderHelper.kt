/*
 * Prepares a render of two photos together. It measures the bounds of both photos, works out a 2:3
 * output size and adds rotation effects so each photo's texture is turned before the main effect
 * uses it. selectFilters picks the first effect with textures, sets its ResX, ResY and Vertical
 * parameters and its texture size, and points its texture slots at the rotation effects it puts in
 * front. The list it returns holds the left rotation, then the right rotation, then every original
 * effect.
 */
package app.film.render

import android.graphics.BitmapFactory
import app.effect.config.Effect2
import app.effect.config.TransformEffect
import app.effect.size.Size2
import app.effect.texture.ResourceTexture
import app.render.model.FilterParam
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import com.pririvia.camera.renderpicture.helper.BaseFilmRenderHelper

class DualPhotoRenderHelper(film: Film) : BaseFilmRenderHelper(film) {
    companion object{
        const val KEY_RES_X = "ResX"
        const val KEY_RES_Y = "ResY"
        const val KEY_VERTICAL = "Vertical"
        /**
         * Int divided by Float gives a Float, so this is about 0.667, not 0.
         */
        const val ASPECT_RATIO = 2 / 3f
    }

    private fun isLandscape(option: BitmapFactory.Options): Boolean{
        // A square photo counts as landscape.
        return option.outWidth >= option.outHeight
    }
    /**
     * For landscape the photo angle is negated; otherwise it is 270 minus the angle, so a portrait
     * angle of 270 gives 0 and no rotation, and 90 gives 180.
     */
    private fun adjustAngle(landscape: Boolean, angle: Float): Float{
        return if(landscape){
            -angle
        }else {
            270f - angle
        }
    }
    override fun selectFilters(
        originalPhotoInfoList: List<RenderOrgPhoto>,
        ofFilterList: List<Effect2>,
        additionalParams: Map<String, String>?
    ): List<Effect2> {
        val effects = ofFilterList.filter { !it.textures.isNullOrEmpty() }
        val ofFilter = effects[0]
        // Both the photo list and the chosen effect's textures must have exactly two entries, or
        // an IllegalArgumentException is thrown.
        if (originalPhotoInfoList.size != 2 || (ofFilter.textures?.size ?: 0) != 2) {
            throw IllegalArgumentException("There must be at least two photos!!")
        }
        val filterParams = ArrayList<FilterParam>()
        // Copies the existing parameters into a new list, so the three added below follow them;
        // the list is stored back into the effect at the end.
        ofFilter.parameters?.let { filterParams.addAll(it) }
        val activityLeftPhoto = originalPhotoInfoList[0]
        val activityRightPhoto = originalPhotoInfoList[1]
        val leftOp = BitmapFactory.Options().also {
            it.inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(activityLeftPhoto.path, leftOp)
        val rightOp = BitmapFactory.Options().also {
            it.inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(activityRightPhoto.path, rightOp)
        val leftLandscape = isLandscape(leftOp)
        // 按 2:3 比例计算输出尺寸
        var socX: Int
        var socY: Int
        // The left photo's orientation decides the base side, and the right photo limits it only
        // when its orientation is the same.
        if(leftLandscape){
            var width = leftOp.outWidth
            if(isLandscape(rightOp)){
                width = width.coerceAtMost(rightOp.outWidth)
            }
            socY = width
            socX = (width / ASPECT_RATIO).toInt()
        }else {
            var height = leftOp.outHeight
            if(!isLandscape(rightOp)){
                height = height.coerceAtMost(rightOp.outHeight)
            }
            socX = height
            socY = (height / ASPECT_RATIO).toInt()
        }
        // Replaces the larger side with two thirds of the other. For two 4000x3000 landscape
        // photos: socY 4000, socX about 6000, then socX becomes 2666, giving 2666x4000. For a
        // 3000x4000 portrait left photo the result is 4000x2666.
        if(socY > socX){
            socY = (socX * ASPECT_RATIO).toInt()
        } else {
            socX = (socY * ASPECT_RATIO).toInt()
        }
        val textures = ofFilter.textures
        val angleL = adjustAngle(leftLandscape, activityLeftPhoto.angle.toFloat())
        val rotateL = if(angleL != 0f){
            TransformEffect(angleL).also {
                // Reads the original first texture before the next line overwrites that slot of
                // the same list.
                it.textures = arrayListOf(textures!![0])
                // The index counts the rotation effects placed in front of the main effect.
                ofFilter.textures!![0] = ResourceTexture(0)
            }
        } else {
            null
        }

        // Uses the left photo's orientation for the right photo as well.
        val angleR = adjustAngle(leftLandscape, activityRightPhoto.angle.toFloat())
        val rotateR = if(angleR != 0f){
            // Width and height are swapped when the angle is ±90 or ±270, since |abs-180| is then
            // 90; for example, 270 swaps them and 180 keeps them.
            val size = if(Math.abs(Math.abs(angleR) - 180f) == 90f){
                Size2(rightOp.outHeight, rightOp.outWidth)
            } else {
                Size2(rightOp.outWidth, rightOp.outHeight)
            }
            TransformEffect(angleR, textureSize = size).also {
                it.textures = arrayListOf(textures!![1])
                // 1 when a left rotation sits in front, so the right rotation is the second effect
                // in the list.
                val index = if(rotateL != null) { 1 } else { 0 }
                ofFilter.textures!![1] = ResourceTexture(index)
            }
        } else {
            null
        }
        filterParams.add(FilterParam(KEY_RES_X, socX.toString()))
        filterParams.add(FilterParam(KEY_RES_Y, socY.toString()))
        filterParams.add(FilterParam(KEY_VERTICAL, leftLandscape.toString()))
        ofFilter.textureSize = Size2(socX, socY)
        ofFilter.parameters = filterParams
        val newParams = ArrayList<Effect2>().apply {
            rotateL?.let { add(it) }
            rotateR?.let { add(it) }
            addAll(ofFilterList)
        }
        return newParams
    }
}
