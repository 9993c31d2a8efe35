package com.pririvia.camera.lordevo.builder

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import app.camera.util.LocaleHelper
import app.lordevo.render.LordeVoRenderer
import com.pririvia.camera.data.api.bean.CropRatio
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Photo
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 长图绘制基类
 */
abstract class LordeVoBaseBuilder(context: Context, film: Film, array: ArrayList<Photo>) :
    LordeVoRenderer(context, array) {

    var film: Film

    companion object {
        const val cover = 0
    }

    init {
        this.film = film
        // initConfig runs only when the renderer got at least one photo; subclasses must not
        // assume it ran otherwise.
        if (!data.isNullOrEmpty()) {
            initConfig()
        }
    }

    override fun filmSupportDoubleSize(): Boolean {
        return film.doubleSize == 1
    }


    /**
     * "B&W" or "Color"
     *
     * @return color type
     */
    fun getColor(isNeedUpCase: Boolean): String {
        // film.color is compared with the localized black-and-white label, but the result is
        // always the English text.
        return if (film.color == (if (LocaleHelper.isChineseLocale()) "黑白" else "B&W")) {
            "B&W"
        } else {
            if (isNeedUpCase) "COLOR" else "Color"
        }
    }

    override val cropRatio: CropRatio
        get() = film.cropRatio


    /**
     * 当前日期
     *
     * @return date formatted with pattern
     */
    fun getDate(pattern: String): String {
        // Uses the default locale and the current time on every call.
        return SimpleDateFormat(pattern).format(Date())
    }

    /**
     * 记数
     *
     * @return 张数
     */
    fun getEXP(): String {
          return film.number.toString()

    }

    /**
     * ISO 取值
     *
     * @return iso
     */
    fun getISO(): String {
        return film.ISO
    }

    /**
     * 名称
     *
     * @return name
     */
    fun getName(): String {
        return film.name
    }

    @get:JvmName("filmName")
    val name: String
        get() = getName()

    /**
     * 长图文字公用
     *
     * @param textSize  text size
     * @param textColor text color
     * @param typeface  font typeface
     * @param textAlign FONT   align
     * @return paint
     */
    fun getPaint(
        textSize: Float,
        textColor: String,
        typeface: Typeface? = null,
        textAlign: Paint.Align = Paint.Align.LEFT,
        font: Typeface? = typeface,
        align: Paint.Align = textAlign
    ): Paint {
        val paint = Paint()
        paint.textSize = textSize
        paint.typeface = font
        // textColor must be a format Color.parseColor accepts, such as "#RRGGBB", or it throws
        // IllegalArgumentException.
        paint.color = Color.parseColor(textColor)
        paint.textAlign = align
        return paint
    }

    /**
     * @param text  the text to draw
     * @param paint text draw paint
     * @return bounds rect  of the text
     */
    fun getTextRect(text: String, paint: Paint): Rect {
        var rect = Rect()
        // Bounds are the tight glyph box relative to the baseline, so top is usually negative.
        paint.getTextBounds(text, 0, text.length, rect)
        return rect
    }

    /**
     * Negative OR Positive
     *
     * @return isNegative type
     */
    fun getType(isNeedUpCase: Boolean): String {
        // film.material is compared with the localized negative label; anything else counts as
        // positive.
        val isNegative =
            film.material == if (LocaleHelper.isChineseLocale()) "负片" else "Negative"
        return if (isNegative) {
            if (isNeedUpCase) "NEGATIVE" else "Negative"
        } else {
            if (isNeedUpCase) "POSITIVE" else "Positive"
        }
    }

    /**
     * init config
     *
     */
    abstract fun initConfig()

}
