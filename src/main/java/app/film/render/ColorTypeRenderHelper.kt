/*
 * Builds an extra colour effect from the film's cached zip and puts it ahead of the film's own
 * effects. selectFilters takes the first effect that has textures and builds a new effect from
 * "effect0.ofeffect" under the zip path, reusing those textures and a colorType parameter. It then
 * gives the source effect an empty texture list. The result holds the new effect, if one was
 * built, followed by every original effect.
 */
package app.film.render

import app.effect.config.Effect2
import app.render.model.FilterParam
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import com.pririvia.camera.renderpicture.helper.BaseFilmRenderHelper
import film.cache.FilmZipCache
import java.io.File

class ColorTypeRenderHelper(film: Film) : BaseFilmRenderHelper(film) {
    private fun buildColorParams(additionalParams: Map<String, String>?): ArrayList<FilterParam> {
        val filterParams = ArrayList<FilterParam>()
        // Falls back to VALUE_0 when the map is null or lacks the key; for example, {"colorType":
        // "2"} gives "2" and null gives "0".
        val colorType = additionalParams ?.let { it[KEY_COLOR_TYPE] } ?: VALUE_0
        filterParams.add(FilterParam(KEY_COLOR_TYPE, colorType))
        return filterParams
    }
    override fun selectFilters(
        originalPhotoInfoList: List<RenderOrgPhoto>,
        ofFilterList: List<Effect2>,
        additionalParams: Map<String, String>?
    ): List<Effect2> {
        val effects = ofFilterList.filter { !it.textures.isNullOrEmpty() }
        // Throws IndexOutOfBoundsException when no effect has a non-empty texture list.
        val ofFilter = effects[0]
        val filterParams = buildColorParams(additionalParams)
        // Null when the cache returns no zip for the film or its path does not exist on disk; the
        // list returned then holds only the original effects.
        val filter = FilmZipCache.getFilmZip(film)?.path ?.let { path ->
            val file = File(path)
            if(file.exists()){
                // Passes the source effect's texture list itself, not a copy; the source effect is
                // given a fresh empty list afterwards, so this list ends up owned by the new
                // effect alone.
                Effect2(path, "effect0.ofeffect", textures = ofFilter.textures).also {
                    it.parameters = filterParams
                }
            } else {
                null
            }
        }
        // Clears the textures only when the new effect was built and has taken them over.
        if (filter != null) ofFilter.textures = ArrayList()
        // The colour effect goes first, ahead of the original effects.
        val newParams = ArrayList<Effect2>().apply {
            filter?.let { add(it) }
            addAll(ofFilterList)
        }
        return newParams
    }
    companion object{
        const val KEY_COLOR_TYPE = "colorType"
        const val VALUE_MINUS_ONE = "-1"
        const val VALUE_0 = "0"
        const val VALUE_1 = "1"
        const val VALUE_2 = "2"
        const val VALUE_3 = "3"
        
    }
}
