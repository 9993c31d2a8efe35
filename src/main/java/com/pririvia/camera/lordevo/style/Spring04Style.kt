package com.pririvia.camera.lordevo.style

import android.content.Context
import com.pririvia.camera.lordevo.R
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Photo

/** Long picture "Spring 04": the plain column layout on its own colours. */
class Spring04Style(context: Context, film: Film, data: ArrayList<Photo>) : PlainColumnStyle(context, film, data) {
    /**
     * A PlainColumnStyle that supplies only its two colours, a light sheet with dark text. Through
     * JvmField, cover is a static field that Java can read without an instance, and it holds this
     * style's cover drawable id.
     */
    override val backgroundColor: String get() = "#F6E3E6"
    companion object {
        @JvmField
        val cover: Int = R.drawable.longpic_image_long_pic_spring04_cover
    }

    override val textColor: String get() = "#5A2A33"
}
