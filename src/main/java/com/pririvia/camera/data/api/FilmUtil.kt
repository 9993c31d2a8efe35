/*
 * Classifies a film by an exact match of its tip against fixed names and picks a detail page URL.
 * The frame tip is checked first, then the border tip, and every other tip, null included, gets
 * the polaroid page.
 */
package com.pririvia.camera.data.api

object FilmUtil {

    /**
     * 获得详情网页拼接
     */
    fun getDetailUrl(tip: String?): String {
        return when {
            isTearFrame(tip) -> "https://m.camera-site.example/frame"
            isTearBorder(tip) -> "https://m.camera-site.example/border"
            else -> "https://m.studio-site.example/polaroid"
        }
    }

    /**
     * 是否是拍立得胶片
     */
    fun isPolaroid(tip: String?) = tip == "fimoPolaroid01"

    /**
     * 是否是撕纸
     */
    fun isTear(tip: String?) = isTearBorder(tip) || isTearFrame(tip)

    fun isTearBorder(tip: String?) = tip == "fimoPull001_border"

    fun isTearFrame(tip: String?) = tip == "fimoPull001_frame"
}
