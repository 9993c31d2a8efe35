/*
 * Builds the list of fully qualified style class names for a film, matched on the film's tip.
 * Polaroid and tear films get only PolaroidStyle, with no lookup. Otherwise the OvoService config
 * list is tried first. The bundled asset JSON is used when that gives nothing, and four Normal
 * styles are used when both give nothing or an exception stopped the lookup. Style keys become
 * class names through one shared mapping.
 */
package app.lordevo.styles

import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.lordevo.style.Centuria100Style
import com.pririvia.camera.lordevo.style.IMAX5207Style
import com.pririvia.camera.lordevo.style.KDchromeStyle
import com.pririvia.camera.lordevo.style.Normal01Style
import com.pririvia.camera.lordevo.style.Normal02Style
import com.pririvia.camera.lordevo.style.Normal03Style
import com.pririvia.camera.lordevo.style.Normal04Style
import com.pririvia.camera.lordevo.style.PolaroidStyle
import com.pririvia.camera.lordevo.style.Spring01Style
import com.pririvia.camera.lordevo.style.Spring02Style
import com.pririvia.camera.lordevo.style.Spring03Style
import com.pririvia.camera.lordevo.style.Spring04Style
import com.pririvia.camera.lordevo.style.VIP01Style
import com.pririvia.camera.lordevo.style.VIP02Style
import com.pririvia.camera.lordevo.style.VIP03Style
import com.pririvia.camera.lordevo.style.XMas25TStyle
import com.pririvia.camera.ovo.api.OvoService
import com.blankj.utilcode.util.ResourceUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import tv.athena.core.axis.Axis

class LordeVoStyleResolver {
	companion object {
		/**
		 * 解析并添加风格列表
		 *
		 * @param film 胶卷
		 * @param styles 风格集合（全类名）
		 * @param json json数据
		 */
		@Throws(JSONException::class)
		fun appendStylesFromJson(film: Film, styles: ArrayList<String>, json: String) {
			// Malformed JSON throws JSONException here, which getStyleClassNames catches along
			// with any other exception.
			val ja0 = JSONArray(json)
			val lenJa0 = ja0.length()
			var i = 0
			// The guard keeps an empty array from reading index 0; every entry whose tip matches
			// contributes, so duplicate tips append their styles twice.
			if (lenJa0 > 0) {
				do {
					val jo = ja0[i++] as JSONObject
					// Because i was already advanced, continue goes to the loop condition and
					// moves on to the next entry.
					if (jo.getString("tip") != film.tip) {
						continue
					}
					val ja1 = jo.getJSONArray("style")
					val lenJa1 = ja1.length()
					var j = 0
					if (lenJa1 > 0) {
						do {
							(ja1[j++] as String).let {
								// Unknown keys map to null and are skipped; duplicates are kept in
								// their order.
								toStyleClassName(it)?.apply { styles.add(this) }
							}
						} while (j < lenJa1)
					}
				} while (i < lenJa0)
			}
		}

		/**
		 * Two keys can map to one class: styleNormal02a and styleNormal02 both give Normal02Style,
		 * so a list holding both adds it twice.
		 */
		private fun toStyleClassName(styleKey: String): String? {
			return when (styleKey) {
				"styleIMAX5207" -> IMAX5207Style::class.java.name
				"styleCenturia100" -> Centuria100Style::class.java.name
				"styleXMAS25T" -> XMas25TStyle::class.java.name
				"stylePolaroid" -> PolaroidStyle::class.java.name
				"styleKDchrome" -> KDchromeStyle::class.java.name
				"styleNormal02a" -> Normal02Style::class.java.name
				"styleNormal04a" -> Normal04Style::class.java.name
				"styleNormal01" -> Normal01Style::class.java.name
				"styleNormal02" -> Normal02Style::class.java.name
				"styleNormal03" -> Normal03Style::class.java.name
				"styleNormal04" -> Normal04Style::class.java.name
				"styleVIP01" -> VIP01Style::class.java.name
				"styleVIP02" -> VIP02Style::class.java.name
				"styleVIP03" -> VIP03Style::class.java.name
				"styleSpring01" -> Spring01Style::class.java.name
				"styleSpring02" -> Spring02Style::class.java.name
				"styleSpring03" -> Spring03Style::class.java.name
				"styleSpring04" -> Spring04Style::class.java.name
				else -> null
			}
		}

		fun getStyleClassNames(film: Film): ArrayList<String> {
			val styles = ArrayList<String>()
			if (FilmUtil.isPolaroid(film.tip) || FilmUtil.isTear(film.tip)) {
				styles.add(PolaroidStyle::class.java.name)
				return styles
			}

			try {
				val config = Axis.getService(OvoService::class.java)
					?.getFilmLordeVoConfigList()
					?.find {
						it.filmTip == film.tip
					}
				if (config != null) {
					styles.clear()
					// unknown style keys are dropped
					styles.addAll(config.style.mapNotNull { styleStr ->
						toStyleClassName(styleStr)
					})
				}

				// This also runs when a config was found but none of its keys were known.
				if (styles.isEmpty()) {
					// 如果建云配置的长图配置没有识别到或者未设置，则兜底走本地配置
					val json = ResourceUtils.readAssets2String("static/config/film-long-picture.json")
					appendStylesFromJson(film, styles, json)
				}
			} catch (e: Exception) {
				// Styles added before the exception stay in the list, so a partial asset result
				// skips the preset.
				LogUtils.d(e)
			}

			if (styles.isEmpty()) {
				// 如果建云和本地配置兜底都没有识别到或者都是未设置，则走预设
				styles.add(Normal01Style::class.java.name)
				styles.add(Normal02Style::class.java.name)
				styles.add(Normal03Style::class.java.name)
				styles.add(Normal04Style::class.java.name)
			}

			return styles
		}
	}
}
