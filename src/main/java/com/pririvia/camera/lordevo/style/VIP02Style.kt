/*
 * Builds a tall, single-column image layout for a film as a list of LordeVoItem draw entries: a
 * header image with text, one card per photo, then a footer. initConfig sets sizes, tip resources
 * and paints, then calls initHeader, initBody and initFooter in that order. Each of these appends
 * to items and advances the shared yOffset, and the final yOffset becomes designDraftHeight.
 * Per-photo geometry lives in mutable fields that getPhoto overwrites for every photo, so those
 * values only hold for the photo currently being built.
 */
package com.pririvia.camera.lordevo.style

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import app.picture.info.PictureInfoUtils
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Frame
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.lordevo.R
import com.pririvia.camera.lordevo.builder.LordeVoBaseBuilder
import com.pririvia.camera.lordevo.model.LordeVoItem

class VIP02Style(
    context: Context,
    film: Film,
    data: ArrayList<Photo>
) : LordeVoBaseBuilder(context, film, data) {
    /**
     * cover is a drawable resource id held at class level, readable without an instance; as a var
     * it can be reassigned for every instance at once.
     */
    companion object {
        var cover = R.mipmap.longpic_img_vip_cover_02
    }

    /**
     * Layout width in design units, shared by the header, every card and the footer.
     */
    private var width = 0f
    /**
     * Running vertical cursor. Each init step adds the height it used, so after initFooter it
     * equals the total layout height.
     */
    private var yOffset = 0f
    private var topTipOffsetX = 0f
    private var topTipOffsetY = 0f
    private var bottomTipOffsetX = 0f
    private var bottomTipOffsetY = 0f
    private var topTipWidth = 0f
    private var topTipHeight = 0f
    private var bottomTipWidth = 0f
    private var bottomTipHeight = 0f

    /**
     * Set per photo in getPhoto: imgBg is the whole card, img is the framed photo area inside it,
     * and the offsets centre that area in the card.
     */
    private var imgWidth = 0f
    private var imgHeight = 0f
    private var imgBgWidth = 0f
    private var imgBgHeight = 0f
    private var imgOffsetX = 0f
    private var imgOffsetY = 0f

    /**
     * Positions of the ISO text, the triangle markers and the frame number inside a card,
     * recomputed for each photo.
     */
    private var topTriangleX = 0f
    private var topTriangleY = 0f
    private var topLeftTriangleX = 0f
    private var bottomTriangleY = 0f
    private var bottomTriangleX = 0f

    private var topTip = 0

    private var bottomTip = 0

    private var cardBg = 0

    /**
     * Overlay resource drawn at the frame rectangle on top of the photo.
     */
    private var projectionInPhoto = 0

    private var triangle = 0

    /**
     * Inset applied on every side between the frame overlay and the photo, so the photo is 16
     * units narrower and shorter than the frame.
     */
    private var blackWidth = 0f

    /**
     * These paints are lateinit and are assigned in initConfig before initBody runs, because
     * getPhoto reads them for every card.
     */
    private lateinit var filmTextISOPaint: Paint
    private lateinit var filmTextPaint: Paint
    private lateinit var filmTextNumPaint: Paint

    /**
     * Tip sizes and paints must be set before initBody: getPhoto derives bottomTipOffsetX from
     * bottomTipWidth and uses the film paints.
     */
    override fun initConfig() {
        isStyleSupportDoubleSize = true
        width = 375f

        imgBgWidth = 375f
        topTip = R.mipmap.longpic_img_print_vip02_tip_short_pic
        topTipWidth = 83.7f
        topTipHeight = 27.7f

        bottomTip = R.mipmap.longpic_img_print_vip02_tip_long_pic
        bottomTipWidth = 128.7f
        bottomTipHeight = 26.7f

        blackWidth = 8f

        triangle = R.mipmap.longpic_img_vip_02_triangle

        filmTextISOPaint = getFilmTextPaint(8f)

        filmTextPaint = getFilmTextPaint(8f).apply {
            textAlign = Paint.Align.CENTER
            typeface = Typeface.DEFAULT_BOLD
        }

        filmTextNumPaint = getFilmTextPaint(5.5f).apply {
            typeface = Typeface.DEFAULT_BOLD
        }


        // Order matters, because each step places its items at the current yOffset and then
        // advances it.
        initHeader()
        initBody()
        initFooter()


        // The result is 149.7 for the header, plus each card height minus 0.5, plus 61 for the
        // footer.
        designDraftHeight = yOffset
    }

    private fun initHeader() {
        // The header band is reserved first. Its text items use absolute y values starting at 0,
        // so they fall inside that band.
        yOffset += 149.7f
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES,
                x = 0f,
                y = 0f,
                w = width,
                h = 149.7f,
                resId = R.mipmap.longpic_img_print_vip02_header
            )
        )

        val logoPaint = getTitlePaint(11f)
        val filmPaint = getTitlePaint(15f)
        val datePaint = getTitlePaint(12f)


        // logo
        val filmText = "FIlm"
        // Right-aligned by subtracting the measured text width, which leaves the text's right edge
        // 15 units from the layout edge.
        var textRect = getTextRect(filmText, logoPaint)
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = width - textRect.width() - 15f,
                y = 24f,
                text = filmText,
                textPaint = logoPaint
            )
        )
        // Stacks the next line below this one: top at 24, plus the measured text height, plus a
        // 10-unit gap.
        var curY = 24f + textRect.height() + 10f

        // film name
        var filename = name
        textRect = getTextRect(filename, filmPaint)
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = width - textRect.width() - 15f,
                y = curY,
                text = filename,
                textPaint = filmPaint
            )
        )
        curY += (textRect.height() + 15f)


        // date
        var dateTitle = "Date"
        textRect = getTextRect(dateTitle, logoPaint)
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = width - textRect.width() - 15f,
                y = curY,
                text = dateTitle,
                textPaint = logoPaint
            )
        )
        curY += (textRect.height() + 5f)

        var date = getDate("yy-MM-dd")
        textRect = getTextRect(date, datePaint)
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = width - textRect.width() - 15f,
                y = curY,
                text = date,
                textPaint = datePaint
            )
        )
        curY += (textRect.height() + 25f)

        // film params

        var param1 = "-${getColor(false)} Film"
        var param2 = "-${getType(false)}"
        var param3 = "-ISO ${getISO()}"
        var param4 = "-${getEXP()} EXP."

        // The width left after the four measured strings is split into four equal gaps. For
        // example, if the strings measure 300 in total, wordSpace is (375 − 300) / 4 = 18.75.
        // Starting at x = 15 and adding three gaps, the last string ends at 371.25.
        var wordSpace =
            (width - logoPaint.measureText(param1) - logoPaint.measureText(param2) - logoPaint.measureText(
                param3
            ) - logoPaint.measureText(param4)) / 4
        var curX = 15f
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = curX,
                y = curY,
                text = param1,
                textPaint = logoPaint
            )
        )
        curX += logoPaint.measureText(param1) + wordSpace
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = curX,
                y = curY,
                text = param2,
                textPaint = logoPaint
            )
        )
        curX += logoPaint.measureText(param2) + wordSpace
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = curX,
                y = curY,
                text = param3,
                textPaint = logoPaint
            )
        )
        curX += logoPaint.measureText(param3) + wordSpace
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = curX,
                y = curY,
                text = param4,
                textPaint = logoPaint
            )
        )
    }


    /**
     * getPhoto is called before the canvas item is built because it sets imgBgHeight, which is
     * that item's height. If data is null the loop is skipped and the footer sits directly under
     * the header.
     */
    private fun initBody() {
        var index = 0

        // 根据面积 计算实际显示范围及背景、投影、外框大小

        data?.forEach {
            // 构建 photo 的数据
            val photoItems = getPhoto(index)

            items.add(
                LordeVoItem(
                    type = LordeVoItem.Type.CANVAS,
                    x = 0f,
                    y = yOffset,
                    w = width,
                    h = imgBgHeight,
                    canvasItems = photoItems
                )
            )
            // Advancing by 0.5 less than the card height makes consecutive cards overlap by half a
            // unit instead of just touching.
            yOffset += imgBgHeight - 0.5f

            index++
        }

    }

    private fun initFooter() {
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES,
                x = 0f,
                y = yOffset,
                w = width,
                h = 61f,
                resId = R.mipmap.longpic_img_print_vip02_footer
            )
        )
        // Matches the 61-unit footer height used above.
        yOffset += 61

    }

    /**
     * Returns the child items of one card in the card's own coordinates, with the background at
     * 0,0. Picture info is computed from the film and the photo's effect, with rotation not
     * applied and the frame ignored.
     */
    private fun getPhoto(index: Int): ArrayList<LordeVoItem> {
        // 计算照片信息
        var pictureInfo = PictureInfoUtils.computePictureInfo(
            film, data!![index].effect,
            transformRotate = false,
            ignoreFrame = true
        )


        // There are three cases: FRAME_120 is square, any other frame wider than tall is
        // landscape, and everything else is portrait, including equal width and height.
        when (pictureInfo.frame) {
            Frame.FRAME_120 -> {
                // 正方形
                cardBg = R.mipmap.longpic_img_print_vip02_white_bg_pic_11
                projectionInPhoto = R.mipmap.longpic_img_print_vip02_black_bg_pic_11
                // Square case: the card is 375 × 375 and the framed image is 348 × 348.
                imgBgHeight = imgBgWidth
                imgWidth = 348f
                imgHeight = imgWidth
                topTipOffsetX = 3f
                topTipOffsetY = 1f
                bottomTipOffsetX = imgBgWidth - bottomTipWidth
                bottomTipOffsetY = imgBgHeight - bottomTipHeight - 10f
                topTriangleX = imgWidth - 10f
                topLeftTriangleX = 130f
                bottomTriangleX = 60f
            }
            else -> {
                if (pictureInfo.width > pictureInfo.height) {
                    // 32
                    cardBg = R.mipmap.longpic_img_print_vip02_white_bg_pic_32
                    projectionInPhoto = R.mipmap.longpic_img_print_vip02_black_bg_pic_32

                    // Landscape case: the card is 375 × 0.6951111 ≈ 260.67 tall and the image is
                    // 348 × 232.
                    imgBgHeight = imgBgWidth * 0.6951111f
                    imgWidth = 348f
                    imgHeight = imgWidth * (2 / 3f)
                    topTipOffsetX = 3f
                    topTipOffsetY = 1f
                    bottomTipOffsetX = imgBgWidth - bottomTipWidth
                    bottomTipOffsetY = imgBgHeight - bottomTipHeight - 10f
                    topTriangleX = imgWidth - 10f
                    topLeftTriangleX = 130f
                    bottomTriangleX = 60f
                } else {
                    // 23
                    cardBg = R.mipmap.longpic_img_print_vip02_white_bg_pic_23
                    projectionInPhoto = R.mipmap.longpic_img_print_vip02_black_bg_pic_23

                    // Portrait case: the card is 375 × 1.3697778 ≈ 513.67 tall and the image is
                    // 321 × 1.5046729 ≈ 483.
                    imgBgHeight = imgBgWidth * 1.3697778f
                    imgWidth = 321f
                    imgHeight = imgWidth * 1.5046729f
                    topTipOffsetX = 3f
                    topTipOffsetY = 1f
                    bottomTipOffsetX = imgBgWidth - bottomTipWidth
                    bottomTipOffsetY = imgBgHeight - bottomTipHeight - 10f
                    topTriangleX = imgWidth
                    topLeftTriangleX = 130f
                    bottomTriangleX = 65f
                }
            }
        }

        // topTriangleY is the top edge of the framed image, and bottomTriangleY is 8 above its
        // bottom edge. In the landscape case: (260.67 − 232) / 2 ≈ 14.33, and 14.33 + 232 − 8 ≈
        // 238.33.
        topTriangleY = (imgBgHeight - imgHeight) / 2
        bottomTriangleY = topTriangleY + imgHeight - 8f

        // 相框偏移
        imgOffsetX = (imgBgWidth - imgWidth) / 2
        imgOffsetY = (imgBgHeight - imgHeight) / 2

        // Items are appended as background, photo, frame overlay, tips, ISO text, triangles, then
        // the number and name text.
        val imgWrapInfo = ArrayList<LordeVoItem>()

        // bg
        imgWrapInfo.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES,
                x = 0f,
                y = 0f,
                w = imgBgWidth,
                h = imgBgHeight,
                resId = cardBg
            )
        )

        // 实际的图
        imgWrapInfo.add(
            LordeVoItem(
                type = LordeVoItem.Type.IMG,
                x = imgOffsetX + blackWidth,
                y = imgOffsetY + blackWidth,
                w = imgWidth - blackWidth * 2,
                h = imgHeight - blackWidth * 2,
                photoIndex = index
            )
        )

        // 相框
        imgWrapInfo.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES,
                x = imgOffsetX,
                y = imgOffsetY,
                w = imgWidth,
                h = imgHeight,
                resId = projectionInPhoto
            )
        )

        // short/long tip
        imgWrapInfo.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES,
                x = topTipOffsetX,
                y = topTipOffsetY,
                w = topTipWidth,
                h = topTipHeight,
                resId = topTip
            )
        )

        // The bottom tip is flush with the card's right edge (x = 375 − 128.7 = 246.3) and sits 10
        // units above the card bottom.
        imgWrapInfo.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES,
                x = bottomTipOffsetX,
                y = bottomTipOffsetY,
                w = bottomTipWidth,
                h = bottomTipHeight,
                resId = bottomTip
            )
        )

        // ISO
        imgWrapInfo.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = topTriangleX,
                y = topTriangleY,
                text = getISO(),
                textPaint = filmTextISOPaint
            )
        )

        // 上三角形
        imgWrapInfo.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES,
                x = topLeftTriangleX,
                y = topTriangleY + 2f,
                w = 11f,
                h = 5f,
                resId = triangle
            )
        )
        // 下三角形
        imgWrapInfo.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES,
                x = bottomTriangleX - 15,
                y = bottomTriangleY + 1f,
                w = 11f,
                h = 5f,
                resId = triangle
            )
        )

        // 下面底边的编号和名称
        imgWrapInfo.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = bottomTriangleX,
                y = bottomTriangleY,
                text = "0${index + 1}A",
                textPaint = filmTextNumPaint
            )
        )

        // filmTextPaint is centre-aligned, so using half the card width as x centres the film name
        // horizontally.
        imgWrapInfo.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = imgBgWidth / 2,
                y = bottomTriangleY - 1,
                text = name,
                textPaint = filmTextPaint
            )
        )

        return imgWrapInfo
    }

    /**
     * Film text uses a fixed colour with the base builder's default font, while getTitlePaint also
     * loads the adler font from resources.
     */
    private fun getFilmTextPaint(txtSize: Float) = getPaint(txtSize, "#A49274")

    private fun getTitlePaint(txtSize: Float) = getPaint(
        txtSize,
        "#797979",
        ResourcesCompat.getFont(context, R.font.adler)
    )
}
