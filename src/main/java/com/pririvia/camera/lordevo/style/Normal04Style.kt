/*
 * Builds the list of layout items for one long-picture style from a film and its photos. The page
 * has a black background, a header and an info panel at the top, the photos stacked in one or two
 * columns, a date stamp and closing pieces. initConfig picks a layout from the film's crop ratio,
 * and for other ratios from the photo count, then calls the draw helpers in a fixed order. The
 * helpers share the column cursors yOffsetLeft and yOffsetRight: each one places its items at the
 * current cursor and then moves it down by what it drew, so later helpers rely on earlier ones
 * having run. Sizes come from initPara, which must run first, and each layout ends by passing the
 * final cursor, or the larger of the two, to setDesignDraftHeight.
 */
package com.pririvia.camera.lordevo.style

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import app.picture.info.computePictureInfo
import com.pririvia.camera.data.api.bean.CropRatio
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.data.api.bean.withBorder
import com.pririvia.camera.lordevo.R
import com.pririvia.camera.lordevo.builder.LordeVoBaseBuilder
import com.pririvia.camera.lordevo.model.LordeVoItem
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.max

/**
 *
 * @description: 样式
 *
 */
class Normal04Style(context: Context, film: Film, data: ArrayList<Photo>) : LordeVoBaseBuilder(context, film, data) {

    companion object {
        /**
         * Mipmap resource id kept in the companion, so one value is shared by every instance, and
         * assigning it changes it for all of them.
         */
        var cover: Int = R.mipmap.longpic_image_long_pic_n_cover_4
    }

    /**
     * Set from film.withBorder() in initPara; it selects between the bordered and plain cell
     * sizes, gaps and end pieces throughout the class.
     */
    private var hasBorder: Boolean = false
    /**
     * Full design width, 375 after initPara; used for the header, the footer and other full-width
     * pieces.
     */
    private var width: Float = 0f

    /**
     * Cell width of either column: 141 + 33.5 + 3 = 177.5 in both modes.
     */
    private var imgItemWidth = 0f //图片宽度
    /**
     * 266 with border, 221 without; each stacked cell advances its column cursor by this amount,
     * plus a gap.
     */
    private var imgItemHeight = 0f //图片高度

    private var padding: Float = 0f
    /**
     * Gap between the columns. The right column's x is padding + imgItemWidth + middlePadding: 5.5
     * + 177.5 + 10 = 193 with border, 8 + 177.5 + 4 = 189.5 without.
     */
    private var middlePadding: Float = 0f

    /**
     * Equals the 32 height used in drawDate; drawSingle subtracts it to place the date box above
     * the column end.
     */
    private var dateItemHeight: Float = 0f

    /**
     * Running bottom y of the left column, and of the only stack in the square, Xpan and single
     * layouts. initPara does not reset it, so it starts at 0 only on a fresh instance.
     */
    private var yOffsetLeft = 0f //左侧 y 轴坐标偏移量
    /**
     * Running bottom y of the right column; only the two-column layouts and drawBorderFooter move
     * it.
     */
    private var yOffsetRight = 0f //右侧 y 轴坐标偏移量


    /**
     * Fills every size field from the border flag; all later helpers read these values, so it has
     * to run before any drawing.
     */
    private fun initPara() {
        width = 375f
        hasBorder = film.withBorder()
        imgItemWidth = 141f + 33.5f + 3f //图片宽度
        if (hasBorder) {
            imgItemHeight = 211f + 51f + 4f //图片高度
            padding = 5.5f
            middlePadding = 10f
        } else {
            imgItemHeight = 221f
            padding = 8f
            middlePadding = 4f
        }

        dateItemHeight = 32f
    }

    /**
     * Adds the background first, then a layout. Square and 6:17 crops ignore the photo count.
     * Other crops choose by count: exactly 1 goes to drawSingle, odd counts to drawOdd, and even
     * counts, including 0, to drawEven. data must be non-null or the !! throws.
     */
    override fun initConfig() {
        initPara()
        //添加背景色
        items.add(LordeVoItem(LordeVoItem.Type.BGC, x = 0f, y = 0f, color = "#000000"))
        if (film.cropRatio == CropRatio.RATIO_1_1) {
            drawSquare()
        } else if (film.cropRatio == CropRatio.RATIO_6_17) {
            drawXpan()
        } else {
            when {
                data!!.size == 1 -> {
                    drawSingle(data!![0])
                }
                data!!.size % 2 != 0 -> {
                    drawOdd()
                }
                else -> {
                    drawEven()
                }
            }
        }
    }

    /**
     * 带边框信息板
     */
    private fun drawNameWhenBorder(isAtLeft: Boolean) {
        // Builds a 180×55 name panel: the film name centred at x 90, y 55/2 − 27/2 = 14, then a
        // cover resource over the whole panel, added after the text.
        val paint = getPaint(27f, "#323232", font = ResourcesCompat.getFont(context, R.font.arkipelago))
        paint.textAlign = Paint.Align.CENTER

        val drawItems = arrayListOf<LordeVoItem>()
        drawItems.add(
            LordeVoItem(
                LordeVoItem.Type.TXT,
                x = 180f / 2,
                y = 55f / 2 - (27f / 2),
                text = film.name,
                paint = paint
            )
        )
        drawItems.add(
            LordeVoItem(
                LordeVoItem.Type.RES,
                x = 0f,
                y = 0f,
                width = 180f,
                height = 55f,
                res = R.mipmap.longpic_img_print_filmname_cover
            )
        )

        // The left panel sits at x 0; the right panel starts at padding + middlePadding +
        // imgItemWidth, which is 193 in bordered mode.
        val offsetX: Float
        if (isAtLeft) {
            offsetX = 0f
        } else {
            offsetX = padding + middlePadding + imgItemWidth
        }

        // Placed 16 below the left cursor (149 − 133) or 149 below the right cursor.
        val offsetY: Float
        if (isAtLeft) {
            offsetY = 149f - 133f
        } else {
            offsetY = 149f
        }

        // The chosen column's cursor moves by the offset, the panel is drawn there, and then the
        // cursor moves 55 past it. Example, bordered with 5 photos: the right cursor goes 750 →
        // 899, the panel is drawn at 899, and the cursor ends at 954, just past the left column's
        // 953.5.
        if (isAtLeft) {
            yOffsetLeft += offsetY
            items.add(
                LordeVoItem(
                    type = LordeVoItem.Type.CANVAS,
                    x = offsetX,
                    y = yOffsetLeft,
                    width = 180f,
                    height = 55f,
                    sub = drawItems
                )
            )
            yOffsetLeft += 55f
        } else {
            yOffsetRight += offsetY
            items.add(
                LordeVoItem(
                    type = LordeVoItem.Type.CANVAS,
                    x = offsetX,
                    y = yOffsetRight,
                    width = 180f,
                    height = 55f,
                    sub = drawItems
                )
            )
            yOffsetRight += 55f
        }
    }

    /**
     * 开始部分绘制
     */
    private fun drawStart() {
        // Reserves the top of the left column below the header and info panel. Without a border it
        // adds a 64-high head strip at y 93.5 and moves the cursor by 93.5 + 64 = 157.5. With a
        // border no strip is drawn and the cursor moves 141.5.
        val itemWidth = imgItemWidth
        if (!hasBorder) {
            items.add(
                LordeVoItem(
                    type = LordeVoItem.Type.RES,
                    x = padding,
                    y = 93.5f,
                    width = itemWidth,
                    height = 64f,
                    res = R.mipmap.longpic_img_print_04_film_bg_head_odd_col1
                )
            )
        }

        if (hasBorder) {
            yOffsetLeft += 141.5f
        } else {
            yOffsetLeft = yOffsetLeft + 64f + 93.5f
        }
    }

    /**
     * 头部绘制
     */
    private fun drawHeader() {
        //draw header background and cover
        val childItems = ArrayList<LordeVoItem>()

        // Header canvas, 375×100, at the page origin: a background, the film name at (24, 12.5),
        // and a 155×42 title cover at the origin, added after the text. No cursor moves; the start
        // helpers reserve the space below it.
        childItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES,
                x = 0f,
                y = 0f,
                width = width,
                height = 100f,
                res = R.mipmap.longpic_img_print_04_header_bg
            )
        )

        //draw title
        val familyBebas = ResourcesCompat.getFont(context, R.font.bebas_neue_regular)
        // Typeface.create derives a bold style from the loaded family; if the font lookup gives
        // null, Android uses the default family in bold.
        val titleFont = Typeface.create(familyBebas, Typeface.BOLD)
        childItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = 24f,
                y = 12.5f,
                text = film.name,
                paint = getPaint(24f, "#A4A4A4", font = titleFont)
            )
        )

        //draw title cover
        childItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES,
                x = 0f,
                y = 0f,
                width = 155f,
                height = 42f,
                res = R.mipmap.longpic_img_print_04_title_cover
            )
        )

        items.add(LordeVoItem(LordeVoItem.Type.CANVAS, x = 0f, y = 0f, width = width, height = 100f, sub = childItems))
    }

    /**
     * 绘制 info 部分
     */
    private
    /**
     * Info panel as a canvas at the page origin, imgItemWidth wide and 139.5 high, inside the
     * header area. It has four rows (color, type, ISO, exposure), each a 2×2 dot at x 18.5 and a
     * 12-size label at x 25, placed 3.5 to 4 units above its dot. Values come from the base
     * builder's getColor(true), getType(true), getISO() and getEXP().
     */
    fun drawInfo() {
        // Shadows the class field width (375), so this canvas uses the cell width.
        val width = imgItemWidth
        val height = 139.5f
        val childItems = ArrayList<LordeVoItem>()

        //paint
        val paint = getPaint(12f, "#626262", font = ResourcesCompat.getFont(context, R.font.ehsmb))

        var offsetX = 18.5f
        var offsetY = 68.5f

        //color
        childItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.DRAWABLE,
                x = offsetX,
                y = offsetY,
                width = 2f,
                height = 2f,
                res = R.drawable.longpic_shape_rect_dot_gray
            )
        )

        offsetX = 25f
        offsetY = 64.5f
        childItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = offsetX,
                y = offsetY,
                text = "COLOR: " + getColor(true),
                paint = paint
            )
        )

        //type
        offsetX = 18.5f
        // Rows are spaced 15.5 to 16.5 apart: the dots sit at 68.5, 84, 99.5 and 116.
        offsetY = 84f
        childItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.DRAWABLE,
                x = offsetX,
                y = offsetY,
                width = 2f,
                height = 2f,
                res = R.drawable.longpic_shape_rect_dot_gray
            )
        )

        offsetX = 25f
        offsetY = 80.5f
        childItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = offsetX,
                y = offsetY,
                text = "TYPE: " + getType(true),
                paint = paint
            )
        )
        //ISO
        offsetX = 18.5f
        offsetY = 99.5f
        childItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.DRAWABLE,
                x = offsetX,
                y = offsetY,
                width = 2f,
                height = 2f,
                res = R.drawable.longpic_shape_rect_dot_gray
            )
        )

        offsetX = 25f
        offsetY = 96f
        childItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = offsetX,
                y = offsetY,
                text = "ISO: " + getISO(),
                paint = paint
            )
        )

        //EXP
        offsetX = 18.5f
        offsetY = 116f
        childItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.DRAWABLE,
                x = offsetX,
                y = offsetY,
                width = 2f,
                height = 2f,
                res = R.drawable.longpic_shape_rect_dot_gray
            )
        )

        offsetX = 25f
        offsetY = 112.5f
        childItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = offsetX,
                y = offsetY,
                text = "EXP: " + getEXP(),
                paint = paint
            )
        )


        // Neither cursor moves here.
        items.add(LordeVoItem(LordeVoItem.Type.CANVAS, x = 0f, y = 0f, width = width, height = height, sub = childItems))
    }

    /**
     * 偶数
     */
    private fun drawEven() {
        // The order matters. The start pieces set both cursors before drawItems stacks the photos
        // on them, and the end pieces read the cursors that drawItems leaves.
        drawStart()
        drawHeader()
        drawInfo()

        drawRightStartEven()

        // An even count splits evenly: 4 photos give split 2, with indices 0–1 on the left and 2–3
        // on the right.
        drawItems(data!!.size / 2)

        // Bordered trace with 4 photos: the left cursor goes 141.5 → 680.5 after the photos and
        // the right goes 211.5 → 750. The name panel goes under the left column (680.5 + 16 + 55 =
        // 751.5). The footer sits at max(751.5, 750) = 751.5, and both cursors gain 10.
        if (hasBorder) {
            drawDate(265f, 161f)
            drawNameWhenBorder(true)
            drawBorderFooter()
        } else {
            // Plain trace with 4 photos: left is 157.5 + 2 × 220.5 = 598.5, and its end piece
            // (−0.5 + 66) makes 664. Right is 202.5 + 441 = 643.5, and its end piece (−0.5 + 21)
            // makes 664, so both columns end level.
            drawLeftEndEven()
            drawRightEndEven()
            // The date goes at a fixed spot near the top, not tied to the cursors.
            drawDate(254f, 163f)
        }

        setDesignDraftHeight(max(yOffsetLeft, yOffsetRight))
    }

    /**
     * 奇数
     */
    private fun drawOdd() {
        drawStart()
        drawHeader()
        drawInfo()

        // Same right-column start as the even layout.
        drawRightStartOdd()

        // The left column gets the extra photo: 5 photos give split 3, with indices 0–2 on the
        // left and 3–4 on the right.
        drawItems(data!!.size / 2 + 1)

        if (hasBorder) {
            drawDate(265f, 161f)
            // The name panel goes under the right column here: with 5 photos the left ends at
            // 953.5 and the right at 750, then 954 after the panel.
            drawNameWhenBorder(false)
            drawBorderFooter()
        } else {
            // Plain trace with 5 photos: left is 157.5 + 3 × 220.5 = 819, then 839.5 after its
            // 21-high end. Right is 202.5 + 2 × 220.5 = 643.5, then 791 after its 148-high end.
            // The page height is 839.5.
            drawLeftEndOdd()
            drawRightEndOdd()
            drawDate(254f, 163f)
        }

        setDesignDraftHeight(max(yOffsetLeft, yOffsetRight))
    }

    /**
     * 1 张照片
     */
    private fun drawSingle(photo: Photo) {
        drawStart()
        drawHeader()
        drawInfo()

        // This local name shadows the inherited items list, hence this.items below.
        val items = drawItem(0, photo)

        // Pulls the cell up half a unit so it overlaps the piece above by 0.5.
        yOffsetLeft -= .5f
        this.items.add(
            LordeVoItem(
                type = LordeVoItem.Type.CANVAS,
                x = padding,
                y = yOffsetLeft,
                width = imgItemWidth,
                height = imgItemHeight,
                sub = items
            )
        )
        // Plain: 157.5 − 0.5 + 221 = 378, then drawLeftEndOdd brings it to 398.5. Bordered: 141.5
        // − 0.5 + 266 = 407.
        yOffsetLeft += imgItemHeight

        if (!hasBorder) {
            drawLeftEndOdd()
        }

        // The end piece is bottom-aligned with the left cursor (y = cursor − 148), so it must
        // follow the cursor updates above.
        drawEndSingle()
        // The date box sits 57.5 above the column end; plain: 398.5 − 25.5 − 32 = 341.
        drawDate(253f, yOffsetLeft - 25.5f - dateItemHeight)
        drawSingleTip()
        // Runs in both modes here. yOffsetRight is still 0, so the footer lands at yOffsetLeft and
        // adds 10 (a plain total of 408.5).
        drawBorderFooter()
        setDesignDraftHeight(yOffsetLeft)
    }

    /**
     * 只有单张图片的提示语
     */
    private fun drawSingleTip() {
        // Film name in 35-size type, rotated 90°, at the fixed point (321.5, 69.5); no cursor
        // moves.
        val typeface =
            ResourcesCompat.getFont(context, R.font.arkipelago)
        val pain = getPaint(35.0f, "#181818", font = typeface)

        items.add(
            LordeVoItem(
                LordeVoItem.Type.TXT, 321.5f, 69.5f, text = film.name,
                paint = pain, rotate = 90f
            )
        )
    }

    /**
     * 绘制单张图片
     */
    private fun drawItem(index: Int, photo: Photo): java.util.ArrayList<LordeVoItem> {

        // Builds one cell's sub-items in cell coordinates. Bordered: the photo fills the whole
        // 177.5×266 cell. Plain: a 177.5×221 film background, then the photo at 141×211 placed at
        // (18, 5), leaving 18.5 on the right and 5 below. The rotation comes from
        // computePictureInfo for the film and the photo's effect, and index is passed as the photo
        // position.
        val photoInfo = computePictureInfo(film, photo.effect)
        val width = if (hasBorder) imgItemWidth else 141f
        val height = if (hasBorder) imgItemHeight else 211f
        val subItems = arrayListOf<LordeVoItem>()
        if (hasBorder) {
            subItems.add(
                LordeVoItem(
                    LordeVoItem.Type.IMG, x = 0f, y = 0f, width = width, height = height,
                    position = index,
                    imgRotate = photoInfo.rotate,
                    roundCorner = 2f
                )
            )
        } else {
            subItems.add(
                LordeVoItem(
                    LordeVoItem.Type.RES, //type
                    x = 0f, //x
                    y = 0f, //y
                    width = imgItemWidth, //width
                    height = imgItemHeight, //height
                    res = R.mipmap.longpic_img_print_04_film_bg //res
                )
            )
            subItems.add(
                LordeVoItem(
                    LordeVoItem.Type.IMG, //type
                    x = 18f, //x
                    y = 5f, //y
                    width = width, //width
                    height = height, //height
                    position = index,
                    imgRotate = photoInfo.rotate,
                    roundCorner = 2f
                )
            )
        }
        return subItems
    }

    /**
     * 绘制每张图片
     */
    private fun drawItems(split: Int) {
        // Lays every photo into the columns. Indices below split go left and the rest go right,
        // each advancing its column cursor by its gap plus imgItemHeight.
        data!!.forEachIndexed { index, photo ->

            val item = drawItem(index, photo)
            // Bordered gaps: 0 for the first cell of each column (index 0 and index == split), 7
            // between left cells, and 6.5 between right cells. For example, split 3 with 5 photos
            // gives 0, 7, 7, 0, 6.5. Plain: every cell is pulled up 0.5 to overlap the one above.
            var gap = 0f
            if (hasBorder) {
                gap = if (index != 0 && index < split) {
                    7f
                } else if (index > split) {
                    6.5f
                } else {
                    0f
                }
            } else {
                gap = -.5f
            }

            if (index < split) {
                yOffsetLeft += gap

                items.add(
                    LordeVoItem(
                        type = LordeVoItem.Type.CANVAS,
                        x = padding,
                        y = yOffsetLeft,
                        width = imgItemWidth,
                        height = imgItemHeight,
                        sub = item
                    )
                )

                yOffsetLeft += imgItemHeight
            } else {
                yOffsetRight += gap

                // Right column x: 193 bordered, 189.5 plain.
                items.add(
                    LordeVoItem(
                        type = LordeVoItem.Type.CANVAS,
                        x = padding + (imgItemWidth) + middlePadding,
                        y = yOffsetRight,
                        width = imgItemWidth,
                        height = imgItemHeight,
                        sub = item
                    )
                )

                yOffsetRight += imgItemHeight
            }

        }
    }

    /**
     * 右侧开始部分，偶数
     */
    private fun drawRightStartEven() {
        drawRightStartOdd()
    }

    /**
     * 右侧开始部分，奇数
     */
    private fun drawRightStartOdd() {
        //右侧第一部分
        if (!hasBorder) {
            // Plain: a 109-high head strip at y 93.5 in the right column, and the cursor moves
            // 202.5. Bordered: nothing is drawn and the cursor moves 211.5, 70 more than the left
            // column's 141.5.
            val width = imgItemWidth
            items.add(
                LordeVoItem(
                    type = LordeVoItem.Type.RES, //type
                    x = padding + (width) + middlePadding, //x
                    y = 93.5f, //y
                    width = width, //width
                    height = 109f, //height
                    res = R.mipmap.longpic_img_print_04_film_bg_head_odd_col2 //res
                )
            )
            yOffsetRight = yOffsetRight + 109f + 93.5f
        } else {
            yOffsetRight += 211.5f
        }
    }

    /**
     * 左侧结尾，偶数
     */
    private fun drawLeftEndEven() {
        // A 66-high closing piece under the left column, overlapping by 0.5, so the cursor ends
        // 65.5 lower.
        val width = imgItemWidth
        val height = 66f
        yOffsetLeft -= .5f
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES, //type
                x = padding, //x
                y = yOffsetLeft, //y
                width = width, //width
                height = height, //height
                res = R.mipmap.longpic_img_print_04_film_bg_end_even_col1 //res
            )
        )
        yOffsetLeft += height
    }

    /**
     * 右侧结尾，偶数
     */
    private fun drawRightEndEven() {
        // A 21-high piece under the right column. Start plus end adds up to 157.5 + 65.5 = 223 on
        // the left and 202.5 + 20.5 = 223 on the right, so columns with equal photo counts end
        // level.
        val width = imgItemWidth
        val height = 21f
        yOffsetRight -= .5f
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES, //type
                x = padding + (width) + middlePadding, //x
                y = yOffsetRight, //y
                width = width, //width
                height = height, //height
                res = R.mipmap.longpic_img_print_04_film_bg_end_odd_col1 //res
            )
        )
        yOffsetRight += height
    }

    /**
     * 左侧结尾，奇数
     */
    private fun drawLeftEndOdd() {
        // A 21-high piece; drawSingle also uses it under the single plain cell.
        val width = imgItemWidth
        val height = 21f
        yOffsetLeft -= .5f
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES, //type
                x = padding, //x
                y = yOffsetLeft, //y
                width = width, //width
                height = height, //height
                res = R.mipmap.longpic_img_print_04_film_bg_end_odd_col1 //res
            )
        )
        yOffsetLeft += height
    }

    /**
     * 右侧结尾，奇数
     */
    private fun drawRightEndOdd() {
        // A 148-high piece under the right column of the odd layout; the cursor nets 147.5.
        val width = imgItemWidth
        val height = 148f
        yOffsetRight -= .5f
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES, //type
                x = padding + (width) + middlePadding, //x
                y = yOffsetRight, //y
                width = width, //width
                height = height, //height
                res = R.mipmap.longpic_img_print_04_film_bg_end_odd_col2 //res
            )
        )
        yOffsetRight += height
    }

    /**
     * 结尾，偶数
     */
    private fun drawEndEven() {
        // Bottom-aligned with the left cursor (y = cursor − 21) at the fixed x 192.5; it moves no
        // cursor.
        val width = imgItemWidth
        val height = 21f
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES, //type
                x = 192.5f, //x
                y = yOffsetLeft - 21f, //y
                width = width, //width
                height = height, //height
                res = R.mipmap.longpic_img_print_04_film_bg_end_odd_col1 //res
            )
        )
    }

    /**
     * 右侧结尾，单张
     */
    private fun drawEndSingle() {
        // x is 189.5 bordered and 192.5 plain. The bottom edge meets the left cursor, and no
        // cursor moves.
        val width = imgItemWidth
        val height = 148f
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES, //type
                x = if (hasBorder) 192.5f - 3f else 192.5f, //x
                y = yOffsetLeft - 148f, //y
                width = width, //width
                height = height, //height
                res = R.mipmap.longpic_img_print_04_film_bg_end_one_col2 //res
            )
        )
    }

    /**
     * 绘制边框尾部
     */
    private fun drawBorderFooter() {
        // A full-width, 10-high strip under the deeper column. Both cursors then add 10, so either
        // one reads the page bottom.
        items.add(
            LordeVoItem(
                LordeVoItem.Type.RES, x = 0f, //x
                y = max(yOffsetLeft, yOffsetRight), //y
                width = width, //width
                height = 10f, //height
                res = R.mipmap.longpic_img_print_btm //res
            )
        )

        yOffsetLeft += 10f
        yOffsetRight += 10f
    }

    /**
     * 绘制日期
     */
    private fun drawDate(x: Float, y: Float) {
        // A 90×32 box holding a background and the date text at x 16, y 12.5. No cursor moves, so
        // callers pass absolute positions.
        val subItems = arrayListOf<LordeVoItem>()
        val rectItemWidth = 90f
        val rectItemHeight = 32f
        subItems.add(
            LordeVoItem(
                LordeVoItem.Type.RES, x = 0f, //x
                y = 0f, //y
                width = rectItemWidth, //width
                height = rectItemHeight, //height
                res = R.mipmap.longpic_img_print_04_date_bg //res
            )
        )

        val paint = getPaint(12f, "#C6000000", font = ResourcesCompat.getFont(context, R.font.ehsmb))
        // Formats the current device time, not a photo's time, as yy/MM/dd using the default
        // locale and time zone.
        val yy = SimpleDateFormat("yy/MM/dd").format(Date())

        subItems.add(
            LordeVoItem(
                LordeVoItem.Type.TXT, x = rectItemHeight / 2, //x
                y = 12.5f, //y
                text = yy,
                paint = paint

            )
        )

        items.add(
            LordeVoItem(
                LordeVoItem.Type.CANVAS,
                x = x, //x
                y = y, //y
                width = rectItemWidth, //width
                height = rectItemHeight, //height
                sub = subItems
            )
        )
    }

    /**
     * 绘制方形
     */
    private fun drawSquare() {
        // A single column of 355×360 frames for 1:1 crops, for any photo count.
        drawHeader()
        drawInfo()
        drawDate(254f, 93f)

        // Moves the cursor to 148.5, where the 40-high head strip goes, then to 188.5 for the
        // first frame.
        yOffsetLeft += 93f + 40f + 15.5f

        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES, //type
                x = 10f, //x
                y = 93f + 40f + 15.5f, //y
                width = 355f, //width
                height = 40f, //height
                res = R.mipmap.longpic_img_printing_04_120_head //res
            )
        )
        yOffsetLeft += 40f

        // Each frame nets 359.5 (−0.5 + 360): 2 photos take the cursor from 188.5 to 907.5.
        data!!.forEachIndexed { index, photo ->
            drawSquareItem(index, photo)
        }

        // The bottom strip overlaps by 0.5, and the credit text sits 31.5 into it. The cursor then
        // gains 57 + 5: 907 → 969 for 2 photos.
        yOffsetLeft -= .5f
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES, //type
                x = 10f, //x
                y = yOffsetLeft, //y
                width = 355f, //width
                height = 57f, //height
                res = R.mipmap.longpic_img_printing_04_120_btm //res
            )
        )

        val familyAdler = ResourcesCompat.getFont(context, R.font.adler)
        val txtAdlerBold = getPaint(10f, "#1b1a19", font = familyAdler)

        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = 200f,
                y = yOffsetLeft + 31.5f,
                text = "Produced by NOVACAM",
                paint = txtAdlerBold
            )
        )

        yOffsetLeft += 57f
        yOffsetLeft += 5f

        setDesignDraftHeight(yOffsetLeft)
    }

    /**
     * One 355×360 frame at x 10. It holds a background, index numbers and the film name rotated
     * −90° at both edges, and the photo as a 325×325 square inset 15 on each side (15 + 325 + 15 =
     * 355). Labels are "0" followed by index + 1, so index 0 gives 01 and index 9 gives 010.
     */
    private fun drawSquareItem(index: Int, photo: Photo) {
        val subItems = arrayListOf<LordeVoItem>()
        subItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES, //type
                x = 0f, //x
                y = 0f, //y
                width = 355f, //width
                height = 360f, //height
                res = R.mipmap.longpic_img_printing_04_120_bg //res
            )
        )

        val paintSquareTxt = getPaint(7f, "#9b6a54", font = Typeface.DEFAULT_BOLD)

        //左侧编号
        subItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT, //type
                x = 9.5f,//x
                y = 114f, //y
                text = "0${index + 1}",
                paint = paintSquareTxt,
                rotate = -90f
            )
        )

        subItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT, //type
                x = 9.5f,//x
                y = 318f, //y
                text = "0${index + 1}",
                paint = paintSquareTxt,
                rotate = -90f
            )
        )

        subItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT, //type
                x = 355f - 4f, //x
                y = 269.5f, //y
                text = film.name,
                paint = paintSquareTxt,
                rotate = -90f
            )
        )

        subItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT, //type
                x = 355f - 4f, //x
                y = 318f, //y
                text = "0${index + 1}",
                paint = paintSquareTxt,
                rotate = -90f
            )
        )

        subItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.IMG, //type
                x = 15f, //x
                y = 15f, //y
                width = 325f, //width
                height = 325f, //height
                position = index
            )
        )

        yOffsetLeft -= .5f
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.CANVAS, //type
                x = 10f, //x
                y = yOffsetLeft, //y
                width = 355f, //width
                height = 360f, //height
                sub = subItems //sub
            )
        )

        yOffsetLeft += 360f
    }

    /**
     * Xpan
     */
    private fun drawXpan() {
        // One full-width frame per photo for 6:17 crops, stacked on the left cursor only.
        drawHeader()
        drawInfo()
        drawDate(261f, 60f)

        // The cursor jumps 141 below the header and info area to the first frame.
        yOffsetLeft += 60f + 81f

        data!!.forEachIndexed { index, photo ->
            drawXpanItem(index, photo)
        }

        drawXpanFooter()

        setDesignDraftHeight(yOffsetLeft)
    }

    private fun drawXpanFooter() {
        // Removes the 15.5 gap the last frame added, then places a 52-high strip. For example, 3
        // photos: 141 + 3 × 200.5 = 742.5 → 727 → 779.
        yOffsetLeft -= 15.5f
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES, //type
                x = 0f, //x
                y = yOffsetLeft, //y
                width = width, //width
                height = 52f, //height
                res = R.mipmap.longpic_img_print_04_wide_film_btm //res
            )
        )
        yOffsetLeft += 52f
    }

    /**
     * A full-width 375×185.5 frame: a background, the getName() label at the top left and the
     * number at the top right in 7-size text, and the photo at 375×132.5 at y 26.5, leaving 26.5
     * below it. The cursor nets 200.5 per frame: −0.5 overlap, a 185.5 frame and a 15.5 gap.
     */
    private fun drawXpanItem(index: Int, photo: Photo) {
        val photoInfo =
            computePictureInfo(
                film,
                photo.effect
            )
        val subItems = arrayListOf<LordeVoItem>()

        subItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES, //type
                x = 0f, //x
                y = 0f, //y
                width = 375f, //width
                height = 185.5f, //height
                res = R.mipmap.longpic_img_print_04_wide_film_bg //res
            )
        )

        val paint = getPaint(7f, "#21ffdb95", font = Typeface.DEFAULT_BOLD)

        subItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT, //type
                x = 16.5f, //x
                y = 2f, //y
                text = getName(),
                paint = paint
            )
        )

        subItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT, //type
                x = 347.5f, //x
                y = 2f, //y
                text = "0${index + 1}",
                paint = paint
            )
        )

        subItems.add(
            LordeVoItem(
                type = LordeVoItem.Type.IMG, //type
                x = 0f, //x
                y = 26.5f, //y
                width = 375f, //width
                height = 132.5f, //height
                position = index,
                imgRotate = photoInfo.rotate
            )
        )

        yOffsetLeft -= .5f
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.CANVAS, //type
                x = 0f, //x
                y = yOffsetLeft, //y
                width = 375f, //width
                height = 185.5f, //height
                sub = subItems //sub
            )
        )

        yOffsetLeft += 185.5f
        yOffsetLeft += 15.5f
    }
}
