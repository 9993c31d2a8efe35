/*
 * Builds a long picture on a white background: a 122 tall header with a date and a photo count,
 * one 334 tall CANVAS per photo, and a 116 tall footer. getIndex supplies the three child layers
 * of each photo canvas. initConfig stacks those canvases by moving a running offset h down the
 * page and then sets designDraftHeight from it. When there are no photos, initConfig adds nothing.
 */
package com.pririvia.camera.lordevo.style

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.TypedValue

import androidx.core.content.res.ResourcesCompat

import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.lordevo.R
import com.pririvia.camera.lordevo.builder.LordeVoBaseBuilder
import com.pririvia.camera.lordevo.model.LordeVoItem

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

//KD chrome
class KDchromeStyle(
    context: Context,
    film: Film,
    data: ArrayList<Photo>,
) : LordeVoBaseBuilder(context,film , data){

    /**
     * Returns the layers for one photo canvas in local coordinates: a full-size background, the
     * photo as a 310 square placed at (43, 9), and a full-size cover resource listed after the
     * photo.
     */
    private fun getIndex(index:Int):ArrayList<LordeVoItem>{
        val items = ArrayList<LordeVoItem>()

        items.add(
                LordeVoItem(
                        type = LordeVoItem.Type.RES,
                        x = 0f,
                        y = 0f,
                        width = 375f,
                        height = 334f,
                        resId = R.mipmap.longpic_img_print_single_bg
                )
        )

        items.add(
                LordeVoItem(
                        type = LordeVoItem.Type.IMG,
                        index = index,
                        x = 43f,
                        y = 9f,
                        width = 310f,
                        height = 310f,

                        )
        )

        items.add(
                LordeVoItem(
                        type = LordeVoItem.Type.RES,
                        x = 0f,
                        y = 0f,
                        width = 375f,
                        height = 334f,
                        resId = R.mipmap.longpic_img_print_single_cover
                )
        )
        return items
    }

    /**
     * The five-argument ResourcesCompat.getFont overload used below is marked restricted in
     * AndroidX, and this annotation silences that lint check.
     */
    @SuppressLint("RestrictedApi")
    override fun initConfig() {

        // Null or empty data returns before any item is added, so the items list and
        // designDraftHeight keep whatever they held.
        if (data.isNullOrEmpty()){
            return
        }
        items.add(
                LordeVoItem(
                        type = LordeVoItem.Type.BGC,
                        x = 0f,
                        y = 0f,
                        bgcColor = "#ffffff"
                )
        )




        items.add(
                LordeVoItem(
                        type = LordeVoItem.Type.RES,
                        x = 0f,
                        y = 0f,
                        width = 375f,
                        height = 122f,
                        resId = R.mipmap.longpic_img_print_header,
                )
        )

        val typeface = ResourcesCompat.getFont(context, R.font.adler,
                TypedValue(), Typeface.BOLD,null)
        items.add(
                LordeVoItem(
                        type = LordeVoItem.Type.TXT,
                        x = 87f,
                        y = 91f,
                        txt = SimpleDateFormat("yy.MM.dd").format(Date()),
                        paint = Paint().also {
                            it.typeface = typeface
                            it.textSize = 11.32f
                            it.color = Color.parseColor("#252525")
                        }
                )
        )



        // The count gets a single zero in front, e.g. 3 photos give No.03 and 12 give No.012.
        items.add(
                LordeVoItem(
                        type = LordeVoItem.Type.TXT,
                        x = 315f,
                        y = 55f,
                        txt = "No.0${data!!.size}",
                        paint = Paint().also {
                            it.textSize = 9f
                            it.typeface = Typeface.DEFAULT_BOLD
                            it.color = Color.parseColor("#252525")
                        }
                )
        )


        // h starts at the header height, so the first photo canvas begins just below the header,
        // and each canvas moves h down by 334; with two photos the canvases start at 122 and 456
        // and the footer at 790.
        var h = 122f
        val size = data!!.size
        if (size>0){
            (0 until size).forEach {

                items.add(
                        LordeVoItem(
                                type = LordeVoItem.Type.CANVAS,
                                x = 0f,
                                y= h,
                                width = 375f,
                                height = 334f,
                                items = getIndex(it)
                        )
                )
                h+=334f
            }
        }

        items.add(
                LordeVoItem(
                        type = LordeVoItem.Type.RES,
                        x = 0f,
                        y = h,
                        width = 375f,
                        height = 116f,
                        resId = R.mipmap.longpic_img_print_end,
                )
        )
        // The total is header plus photos plus footer, e.g. 122 + 2 × 334 + 116 = 906 for two
        // photos.
        designDraftHeight = h+116f


    }
}
