/*
 * Stacks photos full-width in one column on a white background. Each photo is scaled to 375 wide,
 * and the shared offset y moves down by its scaled height. When all photos are placed, y becomes
 * designDraftHeight. Photos whose effect is null are skipped.
 */
package com.pririvia.camera.lordevo.style

import android.content.Context

import app.picture.info.PictureInfo
import app.picture.info.PictureInfoUtils

import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.lordevo.builder.LordeVoBaseBuilder
import com.pririvia.camera.lordevo.model.LordeVoItem

import java.util.ArrayList

/**
 * 宝丽来
 */
class PolaroidStyle(
    context: Context,
    film: Film,
    data: ArrayList<Photo>,
) : LordeVoBaseBuilder(context, film, data) {
    var y:Float = 0f

    private fun addPhoto(index:Int,info: PictureInfo){
        // The ratio scales the picture to 375 wide, e.g. 1500x2000 gives ratio 4 and ih 500;
        // unless the film tip counts as tear, the drawn image is 10 shorter while y still moves by
        // the full 500, leaving a 10 unit gap below it.
        val ratio = info.width / 375f

        val ih = info.height / ratio  //照片按宽度375缩放后的高度
        var drawHeight = ih
        if (!FilmUtil.isTear(film.tip)) {
            drawHeight -= 10f
        }
        items.add(
            LordeVoItem(
                type =  LordeVoItem.Type.IMG,
                x = 0f,
                y = y,
                width = 375f,
                height = drawHeight,
                radius = 0f,
                index = index
            )
        )
        y +=ih
    }


    private fun initBody(){
        // index is the position in data, so a skipped photo leaves a gap in the indices but no gap
        // in the layout.
        data!!.forEachIndexed { index, photo ->
            photo.effect?.let {
                val info = PictureInfoUtils.computePictureInfo(film, it,false,true)
                addPhoto(index, info)
            }
        }

        designDraftHeight = y
    }

    override fun initConfig() {
        setStyleSupportDoubleSize(true)

        items.add(
           LordeVoItem(
                type = LordeVoItem.Type.BGC,
                x = 0f,
                y = 0f,
                bgcColor = "#FFFFFF"
            )
        )

        initBody()
    }
}
