/*
 * Builds the layout of a long printed picture as a vertical stack of LordeVoItems in design units
 * 375 wide: a header, one canvas per photo, then a footer. initConfig drives the build, running
 * header, body and footer in that order. Each step advances the shared yOffset, and the final
 * value becomes designDraftHeight. For each photo, addPhoto first sets the shared fields imgWidth,
 * imgHeight, childHeight and hasBorder from the photo's frame, and only then calls a child builder
 * that reads them. Every canvas and the footer is moved up by toleranceOffset so it overlaps the
 * block above it by half a unit.
 */
package com.pririvia.camera.lordevo.style

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface

import androidx.core.content.res.ResourcesCompat

import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Frame
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.data.api.bean.withBorder
import com.pririvia.camera.lordevo.R
import com.pririvia.camera.lordevo.builder.LordeVoBaseBuilder
import com.pririvia.camera.lordevo.model.LordeVoItem

import app.picture.info.PictureInfo
import app.picture.info.PictureInfoUtils

/**
 *  Description: NORMAL 02 款式
 *
 */
class Normal02Style(context: Context, film: Film, data: ArrayList<Photo>) : LordeVoBaseBuilder(context, film, data) {

    /**
     * Font for the header text and the per-photo labels. It is loaded here and again in
     * initConfig; the XPAN label uses a bold default face instead.
     */
    private var fontTypeface: Typeface? = null

    /**
     * Design width of every full-width item. It stays 0 until initConfig sets 375, so initConfig
     * must set it before any items are built.
     */
    private var width = 0f

    /**
     * Image size of the photo being laid out. addPhoto rewrites it for each photo; a frame that
     * matches no branch keeps the previous photo's values.
     */
    private var imgWidth = 0f

    private var imgHeight = 0f

    /**
     * Height of the current photo's canvas, which is also the amount initBody adds to yOffset
     * after that photo.
     */
    private var childHeight = 0f

    /**
     * Subtracted from yOffset before each canvas and before the footer, so neighbouring blocks
     * overlap by this amount.
     */
    private var toleranceOffset = 0f

    /**
     * Read by getChildItems to choose a layout. addPhoto resets it from the film for each photo
     * and forces it false for XPAN.
     */
    private var hasBorder = false

    /**
     * Running top edge of the next block, in design units.
     */
    private var yOffset = 0f

    init {
        fontTypeface = ResourcesCompat.getFont(context, R.font.ehsmb)
    }

    private fun initHeaderItem() {
        // Moves yOffset past the 148.5-tall header image; the three text lines below are placed at
        // fixed positions inside that header.
        yOffset += 148.5f
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES,
                width = width,
                height = 148.5f,
                resId = R.mipmap.longpic_img_printing_02_header
            )
        )
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = 32f,
                y = 79f,
                content = film.name,
                textPaint = getPaint(14f, "#9F0510", fontTypeface)
            )
        )
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = 32f,
                y = 96.5f,
                content = getDate("yy/MM/dd"),
                textPaint = getPaint(10f, "#0D5574", fontTypeface)
            )
        )
        // Produces one line of the form "-<color> FILM  -<type>  -ISO <iso>  -<exp> EXP", with two
        // spaces between fields.
        var infoStr = "-${getColor(isNeedUpCase = false)} FILM  "
        infoStr += "-${getType(isNeedUpCase = false)}  "
        infoStr += "-ISO ${getISO()}  "
        infoStr += "-${getEXP()} EXP"
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = 32f,
                y = 118.5f,
                content = infoStr,
                textPaint = getPaint(10f, "#000000", fontTypeface)
            )
        )
    }

    private fun initBody() {
        // Throws if data is null. With an empty list no canvases are added and the footer follows
        // the header directly. Example with two bordered landscape 135 photos: canvases at y 148
        // and 409.5, then yOffset reaches 671.5.
        data!!.forEachIndexed { index, photo ->
            addPhoto(index, photo)
            yOffset += childHeight
        }
    }

    private fun initFooter() {
        // Continuing the example above, the footer sits at 671 and ends at 731, which becomes
        // designDraftHeight.
        yOffset -= toleranceOffset
        items.add(
            LordeVoItem(
                LordeVoItem.Type.RES,
                y = yOffset,
                width = width,
                height = 60f,
                resId = R.mipmap.longpic_img_printing_02_btm
            )
        )
        yOffset += 60f
    }

    override fun initConfig() {
        isStyleSupportDoubleSize = true
        width = 375f
        toleranceOffset = 0.5f
        // addPhoto reads this flag again for each photo, so this value only holds until the first
        // photo is laid out.
        hasBorder = film.withBorder()
        fontTypeface = ResourcesCompat.getFont(context, R.font.ehsmb)
        // Order matters: each step starts from the yOffset left by the step before it.
        initHeaderItem()
        initBody()
        initFooter()
        designDraftHeight = yOffset
    }

    private fun addPhoto(index: Int, photo: Photo) {
        // Only frame, width and height of the result are used to choose sizes and assets.
        val photoInfo = PictureInfoUtils.computePictureInfo(film, photo.effect, true, true)
        hasBorder = film.withBorder()
        when (photoInfo.frame) {
            // Square photo of 348x348. Without a border the canvas is 31 taller (409 versus 378),
            // which leaves room for the sleeve and the labels.
            Frame.FRAME_120 -> {
                if (hasBorder) {
                    imgWidth = 348f
                    imgHeight = 348f
                    childHeight = 378f
                } else {
                    imgWidth = 348f
                    imgHeight = 348f
                    childHeight = 409f
                }
            }
            Frame.FRAME_135 -> {
                imgWidth = 348f
                // Landscape photos get 348x232 and portrait photos 348x522. As with 120, the
                // canvas without a border is 31 taller.
                if (photoInfo.width > photoInfo.height) {
                    imgHeight = (imgWidth * 2f / 3f)
                    childHeight = if (hasBorder) 262f else 293f
                } else {
                    imgHeight = (imgWidth * 3f / 2f)
                    childHeight = if (hasBorder) 556f else 587f
                }
            }
            Frame.FRAME_XPAN -> {
                imgWidth = 348f
                imgHeight = 122.5f
                childHeight = 200f
                // XPAN always uses its own bordered-style layout, so the flag is cleared no matter
                // what the film says.
                hasBorder = false
            }
            else -> {
            }
        }
        val children: ArrayList<LordeVoItem>
        // XPAN photos get their own layout; every other frame goes through getChildItems, which
        // branches on hasBorder.
        when (photoInfo.frame) {
            Frame.FRAME_XPAN -> {
                children = getXpanChildItems(index, photoInfo, photoContentOffset = 0f)
            }
            else -> {
                children = getChildItems(index, photoInfo, photoContentOffset = 0f)
            }
        }
        // Moves the canvas up by the tolerance; initBody then adds childHeight on top of this
        // adjusted value.
        yOffset -= toleranceOffset
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.CANVAS,
                y = yOffset,
                width = width,
                height = childHeight,
                childItems = children
            )
        )
    }

    /**
     * Builds one photo's canvas layers from the fields addPhoto just set. The bag background is
     * added first and the plastic cover last, with the photo and corner pieces in between. Layout
     * coordinates are relative to the canvas.
     */
    private fun getChildItems(
        index: Int,
        photoInfo: PictureInfo,
        photoContentOffset: Float = 0f
    ): ArrayList<LordeVoItem> {
        val children = arrayListOf<LordeVoItem>()
        val bagRes = getBagBg(photoInfo)
        val plasticRes = getPlasticBg(photoInfo)
        val plasticPhotoBgRes = getPlasticPhotoBg(photoInfo)
        // Bordered layout: the photo sits at (13.5, 15) with no sleeve or text.
        if (hasBorder) {
            children.add(
                LordeVoItem(
                    type = LordeVoItem.Type.RES,
                    width = width,
                    height = childHeight,
                    resId = bagRes
                )
            )
            children.add(
                LordeVoItem(
                    type = LordeVoItem.Type.IMG,
                    x = 13.5f,
                    y = 15f,
                    width = imgWidth,
                    height = imgHeight,
                    imgIndex = index,
                    photoContentOffset = photoContentOffset
                )
            )
            children.add(
                LordeVoItem(
                    type = LordeVoItem.Type.RES,
                    x = 312.5f,
                    y = 10f,
                    width = 54f,
                    height = 51f,
                    resId = R.mipmap.longpic_img_printing_02_corner_up
                )
            )
            // The lower corner follows the bottom of the photo: 317.5 for 120, 200 for landscape,
            // 461.39957 for portrait.
            children.add(
                LordeVoItem(
                    type = LordeVoItem.Type.RES,
                    x = 8.5f,
                    y = if (photoInfo.frame == Frame.FRAME_120) 317.5f else if (photoInfo.width > photoInfo.height) 200f else 461.39957f,
                    width = 54f,
                    height = 51f,
                    resId = R.mipmap.longpic_img_printing_02_corner_down
                )
            )

            children.add(
                LordeVoItem(
                    type = LordeVoItem.Type.RES,
                    width = width,
                    height = childHeight,
                    resId = plasticRes
                )
            )
        } else {
            val plasticY: Float
            val triangleY: Float
            val dateY: Float
            var cornerDownY: Float
            // Positions for 135 photos by orientation. For FRAME_120, the sleeve height, triangle,
            // date and lower corner use fixed values written at each item instead.
            if (photoInfo.width > photoInfo.height) {
                plasticY = 268f
                triangleY = 259.5f
                dateY = 257.5f
                cornerDownY = 221.5f
            } else {
                plasticY = 557.5f
                triangleY = 549f
                dateY = 547f
                cornerDownY = 511f
            }
            children.add(
                LordeVoItem(
                    type = LordeVoItem.Type.RES,
                    width = width,
                    height = childHeight,
                    resId = bagRes
                )
            )
            // The sleeve is 7 wider than the photo and starts 3.5 to the left of the image's x of
            // 13.
            children.add(
                LordeVoItem(
                    type = LordeVoItem.Type.RES,
                    x = 9.5f,
                    y = 6f,
                    width = imgWidth + 7f,
                    height = if (photoInfo.frame == Frame.FRAME_120) 384f else plasticY,
                    resId = plasticPhotoBgRes
                )
            )
            children.add(
                LordeVoItem(
                    type = LordeVoItem.Type.IMG,
                    x = 13f,
                    y = 23f,
                    width = imgWidth,
                    height = imgHeight,
                    imgIndex = index,
                    photoContentOffset = photoContentOffset
                )
            )

            children.add(
                LordeVoItem(
                    type = LordeVoItem.Type.RES,
                    x = 312.5f,
                    y = 5f,
                    width = 54f,
                    height = 51f,
                    resId = R.mipmap.longpic_img_printing_02_corner_up
                )
            )
            children.add(
                LordeVoItem(
                    type = LordeVoItem.Type.RES,
                    x = 8.5f,
                    y = if (photoInfo.frame == Frame.FRAME_120) 339f else cornerDownY,
                    width = 54f,
                    height = 51f,
                    resId = R.mipmap.longpic_img_printing_02_corner_down
                )
            )
            val textPaint = Paint()
            textPaint.typeface = fontTypeface
            // The leading 7f alpha byte makes the gray roughly half transparent.
            textPaint.color = Color.parseColor("#7f2E2E2E")
            textPaint.textSize = 10f
            // A copy of the same paint, centred so that the film name is placed around x = width /
            // 2.
            val textPaintCenter = Paint(textPaint).apply {
                textAlign = Paint.Align.CENTER
            }
            // The index is prefixed with "00" and not padded: index 0 gives "001", and index 9
            // gives "0010".
            children.add(
                LordeVoItem(
                    type = LordeVoItem.Type.TXT,
                    x = 24.5f,
                    y = 11.5f,
                    content = "00${index + 1}",
                    textPaint = textPaint
                )
            )
            children.add(
                LordeVoItem(
                    type = LordeVoItem.Type.TXT,
                    x = width / 2,
                    y = 11.5f,
                    content = film.name,
                    textPaint = textPaintCenter
                )
            )
            // Small marker placed just left of the repeated frame number at x 88.5.
            children.add(
                LordeVoItem(
                    type = LordeVoItem.Type.RES,
                    x = 74f,
                    y = if (photoInfo.frame == Frame.FRAME_120) 375f else triangleY,
                    width = 11f,
                    height = 5f,
                    resId = R.mipmap.longpic_img_printing_02_triangle
                )
            )
            children.add(
                LordeVoItem(
                    type = LordeVoItem.Type.TXT,
                    x = 88.5f,
                    y = if (photoInfo.frame == Frame.FRAME_120) 372.5f else dateY,
                    content = "00${index + 1}",
                    textPaint = textPaint
                )
            )
            children.add(
                LordeVoItem(
                    type = LordeVoItem.Type.RES,
                    width = width,
                    height = childHeight,
                    resId = plasticRes,
                )
            )
        }
        return children
    }

    /**
     * Chooses the asset by frame: FRAME_120 has its own asset. Otherwise a photo wider than tall
     * gets the landscape asset, and a portrait or square photo gets the _23 asset. The two
     * functions below follow the same rule.
     */
    private fun getBagBg(photoInfo: PictureInfo): Int {
        return when (photoInfo.frame) {
            Frame.FRAME_120 -> R.mipmap.longpic_img_printing_02_bag_bg_120
            else -> if (photoInfo.width > photoInfo.height) R.mipmap.longpic_img_printing_02_bag_bg else R.mipmap.longpic_img_printing_02_bag_bg_23
        }
    }

    private fun getPlasticBg(photoInfo: PictureInfo): Int {
        return when (photoInfo.frame) {
            Frame.FRAME_120 -> R.mipmap.longpic_img_printing_02_plastic_cover_120
            else -> if (photoInfo.width > photoInfo.height) R.mipmap.longpic_img_printing_02_plastic_cover else R.mipmap.longpic_img_printing_02_plastic_cover_23
        }
    }

    private fun getPlasticPhotoBg(photoInfo: PictureInfo): Int {
        return when (photoInfo.frame) {
            Frame.FRAME_120 -> R.mipmap.longpic_img_printing_02_plastic_photo_bg_120
            else -> if (photoInfo.width > photoInfo.height) R.mipmap.longpic_img_printing_02_plastic_photo_bg else R.mipmap.longpic_img_printing_02_plastic_photo_bg_23
        }
    }

    /**
     * Wide-frame layout: a dark 172.5-tall backdrop starting at y 11, with the 122.5-tall image
     * placed 25 below the backdrop's top. A centred label sits near the bottom of the backdrop,
     * and the plastic cover is added last.
     */
    private fun getXpanChildItems(
        index: Int,
        photoInfo: PictureInfo,
        photoContentOffset: Float = 0f
    ): ArrayList<LordeVoItem> {
        val children = arrayListOf<LordeVoItem>()
        val bagRes = R.mipmap.longpic_img_printing_02_wide_bag_bg
        val plasticRes = R.mipmap.longpic_img_printing_02_wide_bag_plastic
        // Bold default face at size 6, centred so the label sits around x = width / 2.
        val textPaint = getPaint(6f, "#656565", Typeface.create(Typeface.DEFAULT, Typeface.BOLD), Paint.Align.CENTER)
        children.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES,
                width = width,
                height = childHeight,
                resId = bagRes
            )
        )
        children.add(
            LordeVoItem(
                type = LordeVoItem.Type.BGC,
                x = 13.5f,
                y = 11f,
                width = imgWidth,
                height = 172.5f,
                color = "#121212"
            )
        )
        children.add(
            LordeVoItem(
                type = LordeVoItem.Type.IMG,
                x = 13.5f,
                y = 36f,
                width = imgWidth,
                height = imgHeight,
                imgIndex = index,
                photoContentOffset = photoContentOffset
            )
        )
        children.add(
            LordeVoItem(
                type = LordeVoItem.Type.TXT,
                x = width / 2,
                y = 166.5f,
                content = name,
                textPaint = textPaint
            )
        )
        children.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES,
                width = width,
                height = childHeight,
                resId = plasticRes
            )
        )
        return children
    }

    companion object {
        /**
         * Shared by every instance and mutable, so any reassignment affects all users of this
         * style.
         */
        var cover: Int = R.mipmap.longpic_image_long_pic_n_cover_2
    }
}
