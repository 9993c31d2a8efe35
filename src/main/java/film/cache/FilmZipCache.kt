/*
 * Resolves the filter package a film renders with. loadPreTakeFilters indexes every file in the
 * "pre_take" cache directory by file name, and getFilmZip looks four special films up there by a
 * fixed package name. Every other film gets a FilterModel pointing at a zip in its local
 * directory. loadPreTakeFilters must run first, or the special films resolve to null.
 */
package film.cache

import app.camera.filter.model.FilterModel
import com.pririvia.camera.base.util.AppCacheFileUtils
import com.pririvia.camera.data.api.FilmZipManager
import com.pririvia.camera.data.api.bean.Film

/**
 * 胶卷包缓存管理
 */
object FilmZipCache {

    /**
     * Keyed by file name and filled only by loadPreTakeFilters; a repeated name overwrites the
     * earlier entry.
     */
    private val filterCache = hashMapOf<String, FilterModel?>()

    fun loadPreTakeFilters() {
        AppCacheFileUtils.getCacheDir("pre_take").listFiles()?.let {
            for (file in it) {
                if (file?.exists() == true) {
                    filterCache[file.name] = FilterModel(file.name, file.absolutePath)
                }
            }
        }
    }

    fun getFilmZip(film: Film): FilterModel? {
        // A film that matches none of the special flags leaves name null, which sends it to
        // buildFilmZip.
        val name = when {
            film.isTse50Film -> {
                TSE50_ZIP
            }
            film.isDE200 -> {
                BLEND_ZIP
            }
            film.isBeauty400 -> {
                BEAUTY400_ZIP
            }
            film.isPrism100 -> {
                COLOR_FILTER_ZIP
            }
            else -> {
                null
            }
        }
        return if (name.isNullOrEmpty()) {
            buildFilmZip(film)
        } else {
            getCachedFilter(name)
        }
    }

    fun getCachedFilter(filterName: String): FilterModel? {
        return filterCache[filterName]
    }

    /**
     * 构造胶卷包
     */
    fun buildFilmZip(film: Film): FilterModel? {
        var folder = FilmZipManager.localFilmOfDir(film)
        // Spaces are removed, so "Gold 200" gives "<dir>/Gold200.zip"; a new model is built on
        // each call and nothing is checked on disk.
        folder = "$folder/${film.name.replace(" ", "")}.zip"
        return FilterModel(film.name, folder)
    }

    const val TSE50_ZIP = "pt_pretend_depth_tse50.zip"
    const val BEAUTY400_ZIP = "pt_pretend_depth_tse50.zip"
    const val BLEND_ZIP = "pt_blend.zip"
    const val COLOR_FILTER_ZIP = "pt_color_filter.zip"
}
