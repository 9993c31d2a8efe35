/*
 * Builds the list of drawing items for a 375-unit-wide long picture of a film roll. It adds a
 * header with the date, film name, ISO, count and type labels, then one block per photo, then a
 * footer. The mutable `y` cursor holds the running vertical offset: the header adds 148, each
 * ordinary photo adds its margin plus image height, and each XPAN frame adds 150. The footer turns
 * the final `y` into `designDraftHeight`. `imageWidth`, `imageHeight` and `imageMargin` are shared
 * state, written by the tip methods and `addPhoto` and then read by `initBody`, so each photo's
 * sizes must be set before `y` advances.
 */
package com.pririvia.camera.lordevo.style

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import app.camera.util.LocaleHelper
import app.picture.info.PictureInfo
import app.picture.info.PictureInfoUtils
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Frame
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.data.api.bean.withBorder
import com.pririvia.camera.lordevo.R
import com.pririvia.camera.lordevo.builder.LordeVoBaseBuilder
import com.pririvia.camera.lordevo.model.LordeVoItem
import java.text.SimpleDateFormat
import java.util.Date

class Normal01Style(context: Context, film: Film, data: ArrayList<Photo>) : LordeVoBaseBuilder(context, film, data) {

    /**
     * Set to 375 in initConfig and used as the width of each XPAN canvas block.
     */
    var canvasWidth = 0f

    /**
     * Gap above each ordinary image, 15 from initConfig. It becomes 0 once a photo of a bordered
     * film is laid out, and nothing here sets it back.
     */
    private var imageMargin: Float = 0f
    /**
     * Vertical cursor in design units. Every item is placed relative to it, and each section
     * advances it after adding its items.
     */
    var y = 0F
    /**
     * Current image size, overwritten for every photo by the tip method chosen in addPhoto.
     */
    var imageWidth: Float = 348f
    var imageHeight: Float = 232f

    
    /**
     * 120
     */
    private fun addFilmTip11(paint: Paint, index: Int) {
        // A square 120 frame is 348 by 348, so with the 15 margin initBody advances y by 363.
        imageWidth = 348f
        imageHeight = 348f

        // Side markings appear only for films without a border; bordered films get a full-width
        // image in addPhoto instead.
        if (!film.withBorder()) {
            items.add(
                LordeVoItem(
                    LordeVoItem.Type.RES,
                    6f, y + imageMargin + 3, 3f, 10f, 0f,
                    null, 0, R.mipmap.longpic_img_printing_01_triangle
                )
            )

            // The rotated name is shifted down by half its measured text width so that it sits
            // about the middle of the image height.
            val rect = getTextRect(film.name, paint)
            items.add(
                LordeVoItem(
                    LordeVoItem.Type.TXT,
                    8f, (y + imageHeight / 2 + rect.width() / 2), 0f, 0f, 0f,
                    film.name, 0, 0, paint, fontRotate = -90f
                )
            )

            // Frame label at the lower left. "0" + index gives "03" for the third photo but "012"
            // for the twelfth.
            items.add(
                LordeVoItem(
                    LordeVoItem.Type.TXT,
                    8f, y + imageMargin + imageHeight - 6, 0f, 0f, 0f,
                    "0" + index, 0, 0, paint, fontRotate = -90f
                )
            )

            // Right-side label near the top at x 370, with a triangle marker below it at 49.
            items.add(
                LordeVoItem(
                    LordeVoItem.Type.TXT,
                    370f, y + imageMargin + 41f, 0f, 0f, 0f,
                    "0" + index, 0, 0, paint, fontRotate = -90f
                )
            )

            items.add(
                LordeVoItem(
                    LordeVoItem.Type.RES,
                    366f, y + imageMargin + 49f, 3f, 10f, 0f,
                    null, 0, R.mipmap.longpic_img_printing_01_triangle
                )
            )

            // The lower-right label repeats the number with an "A" suffix.
            items.add(
                LordeVoItem(
                    LordeVoItem.Type.TXT,
                    370f, y + imageMargin + imageHeight - 6, 0f, 0f, 0f,
                    "0" + index + "A", 0, 0, paint, fontRotate = -90f
                )
            )
        }
    }

    private fun addFilmTip23(paint: Paint, index: Int) {
        imageWidth = 348f
        // Portrait frame: 348 / 2 * 3 = 522 high.
        imageHeight = imageWidth / 2 * 3

        if (!film.withBorder()) {
            items.add(
                LordeVoItem(
                    LordeVoItem.Type.RES,
                    6f, y + imageMargin + 3, 3f, 10f, 0f,
                    null, 0, R.mipmap.longpic_img_printing_01_triangle
                )
            )

            val rect = getTextRect(film.name, paint)
            items.add(
                LordeVoItem(
                    LordeVoItem.Type.TXT,
                    8f, (y + imageHeight / 2 + rect.width() / 2), 0f, 0f, 0f,
                    film.name, 0, 0, paint, fontRotate = -90f
                )
            )

            items.add(
                LordeVoItem(
                    LordeVoItem.Type.TXT,
                    8f, y + imageMargin + imageHeight - 6, 0f, 0f, 0f,
                    "0" + index, 0, 0, paint, fontRotate = -90f
                )
            )

            items.add(
                LordeVoItem(
                    LordeVoItem.Type.TXT,
                    370f, y + imageMargin + imageHeight - 6, 0f, 0f, 0f,
                    "0" + index + "A", 0, 0, paint, fontRotate = -90f
                )
            )

            items.add(
                LordeVoItem(
                    LordeVoItem.Type.TXT,
                    370f, y + imageMargin + 41f, 0f, 0f, 0f,
                    "0" + index, 0, 0, paint, fontRotate = -90f
                )
            )

            items.add(
                LordeVoItem(
                    LordeVoItem.Type.RES,
                    366f, y + imageMargin + 49f, 3f, 10f, 0f,
                    null, 0, R.mipmap.longpic_img_printing_01_triangle
                )
            )
        }
    }

    private fun addFilmTip32(paint: Paint, index: Int) {
        imageWidth = 348f
        // Landscape frame: 348 / 3 * 2 = 232 high, the same as the initConfig default.
        imageHeight = imageWidth / 3 * 2

        if (!film.withBorder()) {
            items.add(
                LordeVoItem(
                    LordeVoItem.Type.RES,
                    6f, y + imageMargin + 3, 3f, 10f, 0f,
                    null, 0, R.mipmap.longpic_img_printing_01_triangle
                )
            )

            val rect = getTextRect(film.name, paint)
            items.add(
                LordeVoItem(
                    LordeVoItem.Type.TXT,
                    8f, y + imageHeight / 2 + rect.width() / 2, 0f, 0f, 0f,
                    film.name, 0, 0, paint, fontRotate = -90f
                )
            )

            items.add(
                LordeVoItem(
                    LordeVoItem.Type.TXT,
                    8f, y + imageMargin + imageHeight - 6, 0f, 0f, 0f,
                    "0" + index, 0, 0, paint, fontRotate = -90f
                )
            )

            items.add(
                LordeVoItem(
                    LordeVoItem.Type.TXT,
                    370f, y + imageMargin + imageHeight - 6, 0f, 0f, 0f,
                    "0" + index + "A", 0, 0, paint, fontRotate = -90f
                )
            )

            items.add(
                LordeVoItem(
                    LordeVoItem.Type.TXT,
                    370f, y + imageMargin + 41f, 0f, 0f, 0f,
                    "0" + index, 0, 0, paint, fontRotate = -90f
                )
            )

            items.add(
                LordeVoItem(
                    LordeVoItem.Type.RES,
                    366f, y + imageMargin + 49f, 3f, 10f, 0f,
                    null, 0, R.mipmap.longpic_img_printing_01_triangle
                )
            )
        }
    }

    /**
     * Chooses a tip layout from the frame and orientation, then adds the IMG item that refers to
     * the photo by its zero-based index.
     */
    private fun addPhoto(index: Int, info: PictureInfo) {

        // One-based number used only in the printed labels.
        val i = index + 1

        /**
         * 字体
         */
        val font = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        // One bold grey 5.5-size paint is shared by every label the tip methods add for this
        // photo.
        val paint = Paint().apply {
            textSize = 5.5f
            typeface = font
            color = Color.parseColor("#A7A7A7")
        }

        when {
            // FRAME_120 is tested first, so a 120 frame is laid out square whatever its width and
            // height are.
            info.frame == Frame.FRAME_120 -> {
                addFilmTip11(paint, i)
            }
            // A non-120 photo with equal width and height falls through to the 2:3 portrait
            // layout.
            info.width > info.height -> {
                addFilmTip32(paint, i)
            }
            else -> {
                addFilmTip23(paint, i)
            }
        }

        // The 13.5 inset leaves room for the side markings: 13.5 + 348 = 361.5, inside the 375
        // width.
        var x = 13.5f

        // Bordered films override the tip sizes: 375 wide, and 375 or 250 high. initBody then
        // advances y by these values with a margin of 0.
        if (film.withBorder()) {
            x = 0f
            imageWidth = 375f
            imageHeight = if (info.frame == Frame.FRAME_120) 375f else 250f
            imageMargin = 0f
        }

        items.add(
            LordeVoItem(
                LordeVoItem.Type.IMG,
                x, y + imageMargin, imageWidth, imageHeight, 0f,
                null, index
            )
        )
    }

    /**
     * Lays out an XPAN frame as one 150-high CANVAS item whose children use coordinates relative
     * to the canvas. It advances y itself, which is why initBody does not.
     */
    private fun draw617(index: Int, info: PictureInfo) {
        val children = ArrayList<LordeVoItem>()
        val bgWidth = canvasWidth

        // The eight-digit color string carries an alpha component as well as RGB.
        val paint = getPaint(textSize = 6f, textColor = "#6fDF8F52", typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD))
        children.add(
            LordeVoItem(
                LordeVoItem.Type.TXT,
                10F, 2F, 0f, 0f, 0f,
                name, 0, 0, paint
            )
        )
        // Number at x 355 on the right, from the one-based index as in addPhoto.
        children.add(
            LordeVoItem(
                LordeVoItem.Type.TXT,
                355F, 2F, 0f, 0f, 0f,
                "0" + (index + 1), 0, 0, paint
            )
        )

        children.add(
            LordeVoItem(
                LordeVoItem.Type.RES,
                10.5f, 11.5f, 364f, 0.5f, 0f,
                null, 0, R.mipmap.longpic_img_print_01_wide_line
            )
        )

        // Unlike addPhoto, this image item passes info.rotate through.
        children.add(
            LordeVoItem(
                LordeVoItem.Type.IMG,
                10.5f, 17f, 354.05f, 131f, 0f,
                null, index, 0, null, null, info.rotate
            )
        )

        items.add(
            LordeVoItem(
                LordeVoItem.Type.CANVAS,
                0f, y, bgWidth, 150f, 0f,
                null, children = children
            )
        )

        // Matches the 150 height of the CANVAS item above.
        y += 150
    }

    private fun initBody() {
        // Photos with a null effect are skipped without advancing y, but the index still counts,
        // so later frame numbers keep their position in the list.
        data!!.forEachIndexed { index, photo ->
            if (photo.effect != null) {
                val info = PictureInfoUtils.computePictureInfo(film, photo.effect)
                if (info.frame == Frame.FRAME_XPAN) {
                    draw617(index, info)
                } else {
                    addPhoto(index, info)
                    // Example: a landscape photo with the default 15 margin moves y by 15 + 232 =
                    // 247.
                    y += imageMargin + imageHeight
                }
            }
        }
    }

    /**
     * 尾头
     */
    private fun initFooter() {
        val marginTop = 15f

        items.add(
            LordeVoItem(
                LordeVoItem.Type.RES,
                0f, y + marginTop, 375f, 40f, 0f,
                null, 0, R.mipmap.longpic_img_sgare_bg_btm
            )
        )

        // The design height ends at the bottom of the 40-high footer placed 15 below the last
        // block.
        designDraftHeight = y + 40 + marginTop
    }

    private fun initHeader() {
        // Full-background color item, added before any other item.
        items.add(
            LordeVoItem(
                LordeVoItem.Type.BGC,
                0f, 0f, 0f, 0f, 0f,
                null, color = "#090909"
            )
        )

        items.add(
            LordeVoItem(
                LordeVoItem.Type.RES,
                0f, 0f, 375f, 148f, 0f,
                null, 0, R.mipmap.longpic_img_printing_01_header_en
            )
        )
        // The body starts right below the 148-high header image.
        y += 148

        /**
         * 字体
         */
        val font = ResourcesCompat.getFont(context, R.font.arkipelago)

        /**
         * 日期
         */
        val date = SimpleDateFormat("yy-MM-dd").format(Date())
        val paint = getPaint(textSize = 20f, textColor = "#202020", typeface = font)
        items.add(
            LordeVoItem(
                LordeVoItem.Type.TXT,
                71f, 20f, 0f, 0f, 0f,
                date, 0, 0, paint
            )
        )

        /**
         * 胶卷名称
         */
        val name = film.name
        val paintName = getPaint(textSize = 20f, textColor = "#202020", typeface = font)
        items.add(
            LordeVoItem(
                LordeVoItem.Type.TXT,
                71f, 46f, 0f, 0f, 0f,
                name, 0, 0, paintName
            )
        )

        /**
         * ISO
         */
        val paintIso = getPaint(textSize = 20f, textColor = "#2f6188", typeface = font, align = Paint.Align.CENTER)
        // Center-aligned, so x 235 is the midpoint of the ISO text and not its left edge.
        items.add(
            LordeVoItem(
                LordeVoItem.Type.TXT,
                235f, 115f, 0f, 0f, 0f,
                film.ISO, 0, 0, paintIso
            )
        )

        val paintNum = getPaint(textSize = 20f, textColor = "#2f6188", typeface = font)
        // The film's number is printed as plain text with no padding.
        val material = film.number.toString()

        items.add(
            LordeVoItem(
                LordeVoItem.Type.TXT,
                319f, 115f, 0f, 0f, 0f,
                material, 0, 0, paintNum
            )
        )


        val isZh = LocaleHelper.isChineseLocale()
        val paintBox = getPaint(textSize = 18f, textColor = "#2f6188", typeface = font)
        // The material is compared with the label for the current locale, but always printed in
        // English. Any other value prints "Positive".
        val type = if (film.material == (if (isZh) "负片" else "Negative")) "Negative" else "Positive"
        // The x position moves from 117 to 120 depending on filmNegativeType.
        items.add(
            LordeVoItem(
                LordeVoItem.Type.TXT,
                if (film.filmNegativeType == 0) 117f else 120f, 115f, 0f, 0f, 0f,
                type, 0, 0, paintBox
            )
        )

        // Same idea for color: a match with the locale's black-and-white label prints "B&W", and
        // anything else prints "Color".
        val type2 = if (film.color == (if (isZh) "黑白" else "B&W")) "B&W" else "Color"
        items.add(
            LordeVoItem(
                LordeVoItem.Type.TXT,
                if (film.color == "B&W") 31.5f else 33.5f, 115f, 0f, 0f, 0f,
                type2, 0, 0, paintBox
            )
        )

        // Cover image with the same rect as the header, added after the header text.
        items.add(
            LordeVoItem(
                LordeVoItem.Type.RES,
                0f, 0f, 375f, 148f, 0f,
                null, 0, R.mipmap.longpic_img_printing_01_header_cover
            )
        )
    }

    /**
     * Sets the default image size and margin, then builds header, body and footer in that order,
     * because each section depends on the y left by the one before. y itself is not reset here.
     */
    override fun initConfig() {
        isStyleSupportDoubleSize = true
        canvasWidth = 375f

        imageWidth = 348f
        imageHeight = 232f
        imageMargin = 15f

        initHeader()
        initBody()
        initFooter()
    }

    companion object {
        /**
         * Held in the companion object, so the value is shared by every instance of this style.
         */
        var cover: Int = R.drawable.longpic_image_long_pic_n_cover_1
    }
}
