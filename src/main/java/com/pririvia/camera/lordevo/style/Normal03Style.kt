/*
 * A PlainColumnStyle that supplies only its two colours, a light sheet with dark text. Through
 * JvmField, cover is a static field that Java can read without an instance, and it holds this
 * style's cover drawable id.
 */
package com.pririvia.camera.lordevo.style

import android.content.Context
import com.pririvia.camera.lordevo.R
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Photo

/** Long picture "Normal 03": the plain column layout on its own colours. */
class Normal03Style(context: Context, film: Film, data: ArrayList<Photo>) : PlainColumnStyle(context, film, data) {
    override val backgroundColor: String get() = "#F4F1EA"
    companion object {
        @JvmField
        val cover: Int = R.drawable.longpic_image_long_pic_normal03_cover
    }

    override val textColor: String get() = "#222222"
}
