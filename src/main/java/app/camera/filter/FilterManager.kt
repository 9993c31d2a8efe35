/*
 * Maps films to realtime filter resources that are cached by file name. loadFilters must run
 * first; it fills the cache from the realtime cache directory and always adds the no-filter entry.
 * getFilterForFilm checks film traits first and the picture format second, then looks the chosen
 * name up in the cache. Any name that is not found returns the original filter, whose path is
 * empty.
 */
package app.camera.filter

import app.camera.filter.model.FilterModel
import com.pririvia.camera.base.util.AppCacheFileUtils
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.FilmPicture

/**
 * 滤镜管理者，用来统一管理滤镜资源
 */
object FilterManager {

    /**
     * 原图滤镜
     */
    private val ORIGINAL_FILTER: FilterModel = FilterModel("original", "")

    /**
     * 空滤镜名字
     */
    const val NO_FILTER = "noFilter"

    /**
     * These names are cache keys, so they only resolve when a file with exactly this name exists
     * in the realtime directory.
     */
    const val FOCUS_FILE = "rl_focus.zip"
    const val BLINGBLING_FILE = "rl_blingbling.zip"
    const val UNICOLOR_FILE = "rl_unicolor125.zip"
    const val TSE50_FILE = "rl_pretend_depth_tse50.zip"
    const val BLEND_FILE = "rl_blend.zip"
    const val COLOR_FILTER_FILE = "rl_color_filter.zip"

    /**
     * 实时滤镜资源
     */
    private val filterCache = HashMap<String, FilterModel>()

    /**
     * 加载实时滤镜资源
     */
    fun loadFilters() {
        // This entry is added before the directory checks, so it exists even when the directory is
        // missing or cannot be listed.
        filterCache[NO_FILTER] = ORIGINAL_FILTER
        val filterFiles = AppCacheFileUtils.getCacheDir("realtime") ?: return
        val files = filterFiles.listFiles() ?: return
        for (file in files) {
            if (file == null) {
                continue
            }
            // Entries are keyed by file name, so calling this again overwrites existing keys with
            // fresh paths.
            filterCache[file.name] = FilterModel(file.name, file.absolutePath)
        }
    }

    private fun pickFilterFileByTraits(film: Film): String {
        // The first matching trait wins, so a film that is both Unicolor125 and Tse50 gets
        // UNICOLOR_FILE.
        return when {
            film.isUnicolor125 -> UNICOLOR_FILE
            film.isTse50Film -> TSE50_FILE
            film.isPrism100 -> COLOR_FILTER_FILE
            else -> NO_FILTER
        }
    }

    private fun pickFilterByFormat(film: Film): String {
        return when (film.pictureFormat) {
            FilmPicture.PIC_DE_200 -> BLEND_FILE
            FilmPicture.PIC_2019XMAS135 -> BLINGBLING_FILE
            FilmPicture.PIC_135 -> FOCUS_FILE
            else -> NO_FILTER
        }
    }

    /**
     * 根据胶卷获取滤镜
     */
    fun getFilterForFilm(film: Film): FilterModel {
        // Traits take priority over format, so a Prism100 film with format PIC_135 gets
        // COLOR_FILTER_FILE, not FOCUS_FILE.
        val filmName: String = pickFilterFileByTraits(film)
            .takeIf { it != NO_FILTER }
            ?: pickFilterByFormat(film)

        return getFilterByName(filmName)
    }

    /**
     * 根据滤镜名字获取滤镜
     */
    fun getFilterByName(filterName: String): FilterModel {
        // Returns ORIGINAL_FILTER for names that are missing, including NO_FILTER when loadFilters
        // has not run.
        return filterCache[filterName] ?: ORIGINAL_FILTER
    }

}
