/*
 * Builds a long vertical image on a 375-unit-wide design canvas: a header strip, then one framed
 * photo block for each photo that has an effect, then a footer with a date stamp. The shared state
 * is the running y offset. Each step places its items at the current y and then moves y down by
 * its own height, so initHeader, initBody and initFooter must run in that order, as initConfig
 * runs them. The final y is passed on as the design draft height.
 */
package com.pririvia.camera.lordevo.style

import android.content.Context

import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat

import app.picture.info.PictureInfo
import app.picture.info.PictureInfoUtils
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Frame
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.lordevo.R
import com.pririvia.camera.lordevo.builder.LordeVoBaseBuilder
import com.pririvia.camera.lordevo.model.LordeVoItem

/**
 *      长截图 vip03 版式
 */
class VIP03Style(context: Context, film: Film, data : ArrayList<Photo>) : LordeVoBaseBuilder(context, film, data) {
    var canvasWidth = 0f
    /**
     * Running vertical offset in design units. It marks where the next block starts.
     */
    var y = 0f
    var imageWidth = 327f
    /**
     * addPhoto overwrites this for every photo to suit the chosen frame shape.
     */
    var imageHeight = 327f

    companion object {
        @DrawableRes
        var cover: Int = R.drawable.longpic_image_long_pic_vip3_cover
    }

    private fun initHeader() {
        items.add(
            LordeVoItem(
                LordeVoItem.Type.RES,
                0f,
                0f,
                375f,
                50f,
                resId = R.mipmap.longpic_img_vip03_header,
            )
        )
        // Moves y past the 50-unit header so the first photo block starts below it.
        y += 50f
    }

    private fun initBody () {
        for ((index, photo) in data!!.withIndex()) {
            // Photos with a null effect add nothing. Later photos keep their own index, so
            // photoIdx always points into data.
            if(photo.effect != null) {
                val info = PictureInfoUtils.computePictureInfo(film, photo.effect)
                addPhoto(index, info);
            }
        }
    }

    private fun initFooter () {
        items.add(LordeVoItem(
            LordeVoItem.Type.RES,
            0f,
            y,
            375f,
            106.5f,
            resId = R.mipmap.longpic_img_vip03_footer,
        ))
        // The date is drawn 12 units below the footer's top edge, with a '#' in front.
        val content = getDate("yyyy.MM.dd")
        val timePaint = getPaint(
            42f, "#000000", ResourcesCompat.getFont(context, R.font.whisper_regular)
        )
        items.add(
            LordeVoItem(
                LordeVoItem.Type.TXT,
                40f,
                y + 12f,
                paint = timePaint, content = "#$content"
            )
        )
        y += 106.5f
        // y now holds the full height. For example, header 50 + one 3:2 block 233.5 + footer 106.5
        // = 390.
        setDesignDraftHeight(y)
    }

    private fun addPhoto(i : Int, info : PictureInfo) {
        var bgRectHeight = 0f;
        // FRAME_120 is checked before aspect, so such a photo always gets the 345 background.
        // Otherwise a photo wider than tall gets the 233.5 background, and a square or taller one
        // gets the 506.5 background.
        when {
            info.frame == Frame.FRAME_120 -> {
                items.add(
                    LordeVoItem(
                        LordeVoItem.Type.RES,
                        0f,
                        y,
                        375f,
                        345f,
                        resId = R.mipmap.longpic_img_bg_vip03_1_1
                    )
                )
                bgRectHeight = 345f
                imageHeight = 327f
            }
            info.width  > info.height -> {
                items.add(
                    LordeVoItem(
                        LordeVoItem.Type.RES,
                        0f,
                        y,
                        375f,
                        233.5f,
                        resId = R.mipmap.longpic_img_bg_vip03_3_2
                    )
                )
                bgRectHeight = 233.5f
                imageHeight = 218f
            }
            else -> {
                items.add(
                    LordeVoItem(
                        LordeVoItem.Type.RES,
                        0f,
                        y,
                        375f,
                        506.5f,
                        resId = R.mipmap.longpic_img_bg_vip03_2_3
                    )
                )
                bgRectHeight = 506.5f
                imageHeight = 493f
            }
        }

       // The image sits 24.5 units from the left and 0.5 below the block top. With width 327 this
       // leaves 23.5 units on the right.
       items.add(
            LordeVoItem(
                LordeVoItem.Type.IMG,
                24.5f,
                y + 0.5f,
                imageWidth,
                imageHeight,
                radius = 24f,
                photoIdx = i
            )
        )
        // y moves by the background height, not the image height.
        y += bgRectHeight
    }

    /**
     * Resets the sizes before layout starts, then builds the three parts in order.
     */
    override fun initConfig() {
        setStyleSupportDoubleSize(true)
        canvasWidth = 375f
        imageWidth = 327f
        imageHeight = 327f
        initHeader()
        initBody()
        initFooter()
    }
}
