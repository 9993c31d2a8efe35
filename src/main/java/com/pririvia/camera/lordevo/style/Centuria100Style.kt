/*
 * Builds the item list for a long picture of Centuria100 photos. initConfig sets up two shared
 * paints and picks the draft height from the photo count. It then hands off to drawLess, which
 * stacks up to three photos in one column, or to drawOver3, which lays them out in a two-column
 * grid, and finally adds a date stamp that carries a month letter. Each photo cell comes from
 * createItem, which adds a frame, the inset photo and a rotated number label to a child list. That
 * list becomes the children of one rounded CANVAS item. The paints are lateinit, so initConfig
 * must assign them before either draw path runs.
 */
package com.pririvia.camera.lordevo.style

import android.content.Context
import android.graphics.Color
import android.graphics.Paint

import androidx.core.content.res.ResourcesCompat

import app.picture.info.PictureInfoUtils

import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.lordevo.R
import com.pririvia.camera.lordevo.builder.LordeVoBaseBuilder
import com.pririvia.camera.lordevo.model.LordeVoItem

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class Centuria100Style(
    context: Context,
    film: Film,
    data: ArrayList<Photo>,
) : LordeVoBaseBuilder(context,film , data) {


    /**
     * Every photo label from createItem gets this same Paint object; whichever draw path runs sets
     * its text size, 12 for the column and 9 for the grid.
     */
    lateinit var txtPaint:Paint
    /**
     * Used only for the date stamp added at the end of initConfig.
     */
    lateinit var datePaint:Paint
    /**
     * Adds three items for one cell to the given child list, with coordinates relative to the
     * enclosing canvas; the photo sits one unit inside the frame on each side, so a 273x183 cell
     * draws a 271x181 image starting at (x+1, y+1).
     */
    private fun createItem(
        items: ArrayList<LordeVoItem>,
        x:Float,
        y:Float,
        width:Float,
        height:Float,
        index:Int,

        ){


        items.add(LordeVoItem(
            type = LordeVoItem.Type.RES,
            x = x,
            y = y,
            width = width,
            height = height,
            resId = R.mipmap.longpic_photo_base
        ))
        items.add(LordeVoItem(
            type = LordeVoItem.Type.IMG,
            x = x+1,
            y = y+1,
            width = width-2,
            height = height-2,
            index = index,
            imgRotate = PictureInfoUtils.computePictureInfo(film,data!![index].effect).rotate,

        ))

        // The label is the one-based index with two zeros in front, e.g. index 0 gives "001" and
        // index 9 gives "0010"; it is turned -90 degrees near the cell's top-left corner.
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = x+8,
                y = y+9,
                rotate = -90f,
                txt = "00${index+1}",
                paint = txtPaint

            )
        )

    }


    /**
     * Stacks cells in one 273-wide column; each cell is 183 tall and the next starts 193 lower,
     * leaving a 10 unit gap, so three photos start at 0, 193 and 386 and end at 569, which matches
     * the canvas height.
     */
    private fun drawLess(){
        txtPaint.textSize = 12f
        add(
           LordeVoItem(
                type = LordeVoItem.Type.RES,
                x = 0f,
                y = 0f,
               height = 700f,
               width = designDraftWidth,
               resId =  R.mipmap.longpic_bg_3
            )
        )

        val items =  ArrayList<LordeVoItem>()
        var y = 0f
        data!!.forEachIndexed { index, photo ->
            createItem(items,0f,y,273f,183f,index)
            y+=193f
        }

        val canvas = LordeVoItem(
            type = LordeVoItem.Type.CANVAS,
            x = 62f,
            y = 95f,
            width = 273f,
            height = 569f,
            radius = 4f,
            items = items
        )

        add(canvas)




    }



    /**
     * Fills a two-column grid of 182x122 cells with rows at 0, 132 and 264; the two columns give
     * the 364 width and the third row ends at 386. The first four cells are added without checks,
     * which relies on initConfig calling this only for more than three photos, and photos past the
     * sixth get no cell.
     */
    private fun drawOver3(){
        txtPaint.textSize = 9f
        add(
           LordeVoItem(
                type = LordeVoItem.Type.RES,
                x = 0f,
                y = 0f,
               height = 527f,
               width = designDraftWidth,
               resId =  R.mipmap.longpic_bg
            )
        )

        val items =  ArrayList<LordeVoItem>()
        val length = data!!.size
        createItem(items,0f,0f,182f,122f,0)
        createItem(items,182f,0f,182f,122f,1)
        createItem(items,0f,132f,182f,122f,2)
        createItem(items,182f,132f,182f,122f,3)
        if (length>4){
            createItem(items,0f,264f,182f,122f,4)
        }
        if (length>5){
            createItem(items,182f,264f,182f,122f,5)
        }
        val canvas = LordeVoItem(
            type = LordeVoItem.Type.CANVAS,
            x = 39f,
            y = 96f,
            width = 364f,
            height = 386f,
            radius = 4f,
            items = items
        )

        add(canvas)



        // This path only runs for more than three photos, so the extra text resource appears only
        // when there are exactly four, where the third row is empty.
        if (length <5){
            add(
                LordeVoItem(
                    type = LordeVoItem.Type.RES,
                    x = 213f,
                    y = 416f,
                    width = 162f,
                    height = 35f,
                    resId = R.mipmap.longpic_text_4
                )
            )
        }
    }



    override fun initConfig() {
        txtPaint =   Paint().also {
            it.color = Color.parseColor("#ffffff")
            it.typeface = ResourcesCompat.getFont(context, R.font.trash_hand)
        }
        datePaint =   Paint().also {
            it.textSize = 16f
            it.color = Color.parseColor("#414141")
            it.typeface = ResourcesCompat.getFont(context, R.font.trash_hand)
        }

        val length = data!!.size



        // One photo gives 300 and three give 700; every other count, including two and anything
        // above three, gives 527.
        designDraftHeight = when(length){
            1->300f
            3->700f
            else->527f
        }

        if (data!!.size>3){
            drawOver3()
        }else{
            drawLess()
        }

        // "1990" in the pattern is a placeholder replaced by the month's initial
        val f = SimpleDateFormat("82-yyyy-1990-MMdd")

        val date = Date()

        val month = Calendar.getInstance().get(Calendar.MONTH) + 1

        val monthStr = when(month){
            1-> "J"
            2-> "F"
            3-> "M"
            4-> "A"
            5-> "M"
            6-> "J"
            7-> "J"
            8-> "A"
            9-> "S"
            10-> "O"
            11-> "N"
            12-> "D"
            else ->"J"
        }
        // SimpleDateFormat passes digits and hyphens through unchanged, so the output still holds
        // the literal 1990 until replace puts the month letter in its place, e.g. month 3 puts M
        // in that slot.
        var dateStr = f.format(date)
        dateStr = dateStr.replace("1990",monthStr)

        add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = 215f,
                y = 33f,
                paint = datePaint,
                rotate = 4f,
                txt = dateStr
            )
        )




    }
}
