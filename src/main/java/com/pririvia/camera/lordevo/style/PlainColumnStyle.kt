/*
 * initConfig fills the inherited items list from top to bottom, then sets designDraftHeight to the
 * running total. The two colours come from the subclass, through the abstract properties, at the
 * moment initConfig reads them.
 */
package com.pririvia.camera.lordevo.style

import android.content.Context
import android.graphics.Paint
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.lordevo.builder.LordeVoBaseBuilder
import com.pririvia.camera.lordevo.model.LordeVoItem

/**
 * The long-picture styles that have no art of their own: a coloured sheet 375 units wide with the
 * film name on top, the photos one under another at their own ratio, and the date at the foot.
 */
abstract class PlainColumnStyle(context: Context, film: Film, data: ArrayList<Photo>) :
    LordeVoBaseBuilder(context, film, data) {

    abstract val backgroundColor: String
    abstract val textColor: String

    override fun initConfig() {
        val width = 375f
        val margin = 20f
        val imageWidth = width - 2 * margin
        items.add(LordeVoItem(LordeVoItem.Type.BGC, 0f, 0f, color = backgroundColor))
        // The first image slot starts at 60, below the title line drawn at 40. From here on, y
        // holds the top of the next slot.
        var y = 60f
        items.add(LordeVoItem(LordeVoItem.Type.TXT, width / 2, 40f, txt = getName(),
            paint = getPaint(18f, textColor, textAlign = Paint.Align.CENTER)))
        // index counts every photo, including skipped ones, so imgIndex always points at the
        // photo's own position in data.
        for ((index, photo) in data!!.withIndex()) {
            if (photo.effect == null) continue
            // Height over width keeps each photo's aspect ratio. A photo 1000 wide and 1500 high
            // gives 1.5, so its slot is 335 × 1.5 = 502.5 high. A zero or negative size falls back
            // to the same 1.5.
            val ratio = if (photo.width > 0 && photo.height > 0) photo.height.toFloat() / photo.width else 1.5f
            val imageHeight = imageWidth * ratio
            items.add(LordeVoItem(LordeVoItem.Type.IMG, margin, y, imageWidth, imageHeight, imgIndex = index))
            // After that example slot, y = 60 + 502.5 + 20 = 582.5. The date then sits 20 below
            // it, and the sheet ends 50 below it.
            y += imageHeight + margin
        }
        items.add(LordeVoItem(LordeVoItem.Type.TXT, width / 2, y + 20f, txt = getDate("yyyy.MM.dd"),
            paint = getPaint(12f, textColor, textAlign = Paint.Align.CENTER)))
        // The height depends on how many photos have an effect, so it is only known after the
        // loop.
        designDraftHeight = y + 50f
    }
}
