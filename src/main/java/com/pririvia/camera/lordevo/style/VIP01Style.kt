/*
 * Builds a 375-wide long-image layout with a header showing film details and date parts, one card
 * per photo, and a footer. initConfig calls initHeader, initBody and initFooter in that order.
 * Each of these adds to the inherited items list and advances the shared yOffset, whose final
 * value becomes the design height. For every photo, getPhoto measures it with PictureInfoUtils and
 * writes the card geometry into the mutable fields, which initBody then reads back to size and
 * stack the card. getCardBg picks the card art from the photo's position and its landscape, square
 * or portrait shape.
 */
package com.pririvia.camera.lordevo.style

import android.content.Context

import androidx.core.content.res.ResourcesCompat

import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Frame
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.lordevo.R
import com.pririvia.camera.lordevo.builder.LordeVoBaseBuilder
import com.pririvia.camera.lordevo.model.LordeVoItem
import app.picture.info.PictureInfoUtils
import kotlin.math.abs

class VIP01Style constructor(context: Context, film: Film, data: ArrayList<Photo>): LordeVoBaseBuilder(context, film, data) {
    companion object {
        var cover: Int = R.mipmap.longpic_img_vip_cover_01
    }

    /**
     * Overall layout width, set to 375 in initConfig and used for the header, the card canvases
     * and the footer.
     */
    var width: Float = 0f

    /**
     * 背景与内容图默认使用的图片宽度
     */
    var imgBgWidth: Float = 0f

    /**
     * 照片背景图高度
     */
    var imgBgHeight: Float = 0f

    /**
     * 图片偏移起始位置
     */
    var imgOffsetX: Float = 0f
    /**
     * Photo slot geometry inside a card; getPhoto overwrites these fields for each photo, so they
     * only hold the values of the last one measured.
     */
    var imgOffsetY: Float = 0f
    var imgWidth: Float = 0f
    var imgHeight: Float = 0f

    /**
     * Overlay resource drawn over the photo slot, chosen to match the slot's shape.
     */
    var projectionInPhoto: Int = 0

    /**
     * 画布高度偏移(每次需要添加图片后更新 Y 偏移值)
     */
    var yOffset: Float = 0F

    /**
     * 选择照片卡片背景
     * - 横屏(宽 - 高 >= 5)
     * - 正方形(宽高相差小于 5)
     * - 竖屏(其余情况)
     */
    private fun getCardBg(index: Int, width: Int, height: Int): Int {
        // For example, 4000x3000 gives 1000 (landscape), 3000x3003 gives -3 (square), and
        // 3000x4000 gives -1000 (portrait).
        val ratio = width - height
        val ratioType: Int = when {
            abs(ratio) < 5 -> 0
            ratio > 0 -> 1
            else -> -1
        }

        // Card art cycles through three designs by position: indices 0 and 3 share the first, 1
        // and 4 the second, and 2 and 5 the third.
        val realIndex = index % 3
        return when (realIndex) {
            0 -> {
                when (ratioType) {
                    1 -> {
                        R.mipmap.longpic_img_print_vip01_pic_001
                    }
                    0 -> R.mipmap.longpic_img_print_vip01_pic_001_square
                    else -> R.mipmap.longpic_img_print_vip01_pic_001_23
                }
            }
            1 -> {
                when (ratioType) {
                    1 -> R.mipmap.longpic_img_print_vip01_pic_002
                    0 -> R.mipmap.longpic_img_print_vip01_pic_002_square
                    else -> R.mipmap.longpic_img_print_vip01_pic_002_23
                }
            }
            else -> {
                when (ratioType) {
                    1 -> R.mipmap.longpic_img_print_vip01_pic_003
                    0 -> R.mipmap.longpic_img_print_vip01_pic_003_square
                    else -> R.mipmap.longpic_img_print_vip01_pic_003_23
                }
            }
        }
    }

    /**
     * 渲染照片元素
     */
    private fun getPhoto(index: Int): ArrayList<LordeVoItem> {
        val photo = data!![index]
        val picInfo = PictureInfoUtils.computePictureInfo(
            this.film, photo.effect, true, true
        )

        // Square frames skip the width/height comparison and always use the square slot and
        // overlay, while the card background is still chosen from the picture's sides.
        when (picInfo.frame) {
            Frame.FRAME_120 -> {
                imgOffsetX = 54f
                imgOffsetY = 32f
                imgBgHeight = 382f
                imgWidth = 265f
                imgHeight = 265f
                projectionInPhoto = R.mipmap.longpic_img_print_vip01_projection_square
            } // 1:1 正方形照片
            else -> {
                // Only a strictly wider picture is landscape; equal sides in a non-square frame
                // fall to the portrait branch.
                if (picInfo.width > picInfo.height) {
                    // 横版照片
                    imgOffsetX = 26f
                    imgOffsetY = 47.5f
                    imgBgHeight = 340f
                    imgWidth = 325f
                    // A 3:2 slot, 325 / 3 * 2 ≈ 216.67 tall, placed at x 26.
                    imgHeight = imgWidth / 3 * 2
                    projectionInPhoto = R.mipmap.longpic_img_print_vip01_projection
                } else {
                    imgBgHeight = 468.5f
                    imgWidth = 245.5f
                    // Centering the slot needs imgBgWidth to be set first: (375 - 245.5) / 2 =
                    // 64.75.
                    imgOffsetX = (imgBgWidth - imgWidth) / 2f
                    imgOffsetY = 32f
                    // A 2:3 slot, 245.5 / 2 * 3 = 368.25 tall.
                    imgHeight = imgWidth / 2 * 3
                    projectionInPhoto = R.mipmap.longpic_img_print_vip01_projection_23
                }
            }
        }

        // Returns the card background, the photo, and the overlay placed at the unadjusted slot.
        // When the picture is taller than wide by more than 10, the photo is inset by 3 and 2 and
        // shrunk by 5.5 and 5. For example, the portrait slot becomes 240 x 363.25 at x 67.75, y
        // 34, while the overlay keeps the full slot.
        return arrayListOf(
            LordeVoItem(
                type = LordeVoItem.Type.RES,
                rx = 0f,
                ry = 0f,
                rwidth = imgBgWidth,
                rheight = imgBgHeight,
                resourceId = getCardBg(
                    index = index,
                    width = picInfo.width,
                    height = picInfo.height
                )
            ),
            LordeVoItem(
                type = LordeVoItem.Type.IMG,
                rx = imgOffsetX.takeIf { picInfo.height - picInfo.width <= 10 } ?: (imgOffsetX + 3),
                ry = imgOffsetY.takeIf { picInfo.height - picInfo.width <= 10 } ?: (imgOffsetY + 2),
                rwidth = imgWidth.takeIf { picInfo.height - picInfo.width <= 10 } ?: (imgWidth - 5.5f),
                rheight = imgHeight.takeIf { picInfo.height - picInfo.width <= 10 } ?: (imgHeight - 5f),
                index = index,
                rotation = 0f
            ),
            LordeVoItem(
                type = LordeVoItem.Type.RES,
                rx = imgOffsetX,
                ry = imgOffsetY,
                rwidth = imgWidth,
                rheight = imgHeight,
                resourceId = projectionInPhoto
            )
        )
    }

    private fun initBody() {
        data?.forEachIndexed { index, _ ->
            val photoItems = getPhoto(index = index)
            // The imgBgHeight used here was just set by getPhoto for this index, so that call must
            // come first.
            items.add(
                LordeVoItem(
                    LordeVoItem.Type.CANVAS,
                    0f,
                    yOffset,
                    width,
                    imgBgHeight,
                    items = photoItems
                )
            )

            // Cards stack with no overlap: a landscape card advances 340, a portrait card 468.5,
            // and a square card 382.
            yOffset += imgBgHeight
        }
    }

    private fun initFooter() {
        items.add(
            LordeVoItem(
                LordeVoItem.Type.RES,
                0f,
                yOffset,
                width,
                74f,
                resourceId = R.mipmap.longpic_img_print_vip01_footer
            )
        )

        // For example, one landscape photo ends at 172.5 + 340 + 74 = 586.5.
        yOffset += 74f
    }

    private fun initHeader() {
        val baseOffset = 50f
        // Reserves the 172.5-high header band for the body below; the header's own items use fixed
        // positions, not yOffset.
        yOffset += 172.5f

        val y = getDate("yyyy")
        val m = getDate("MM")
        val d = getDate("dd")
        val normalFont = ResourcesCompat.getFont(context, R.font.plantc_0)

        val font20 = getPaint(20f, "#fe655b", font = ResourcesCompat.getFont(context, R.font.taken_by_vultures_demo))
        val font17 = getPaint(17f, "#232325", font = normalFont)
        val font9 = getPaint(9f, "#232325", font = normalFont)

        items.add(LordeVoItem(LordeVoItem.Type.RES, 0f, 0f, width, 172.5f, resourceId = R.mipmap.longpic_img_print_vip01_header))

        // Four film-detail labels sit on one row at y 105, at x 50, 130, 220 and 306.
        items.add(LordeVoItem(LordeVoItem.Type.TXT, baseOffset, 105f + 0f, r = getColor(false), rPaint = font20))
        items.add(LordeVoItem(LordeVoItem.Type.TXT, baseOffset + 80f, 105f + 0f, r = getType(false), rPaint = font20))
        items.add(LordeVoItem(LordeVoItem.Type.TXT, baseOffset + 75f + 75f + 20f, 105f + 0f, r = getISO(), rPaint = font20))
        items.add(LordeVoItem(LordeVoItem.Type.TXT, baseOffset + 75f + 75f + 90f + 16f, 105f + 0f, r = getEXP(), rPaint = font20))

        // Month and day form a date block at the top right, with the year below in the smaller
        // size-9 paint.
        items.add(LordeVoItem(LordeVoItem.Type.TXT, 313f, 47f, r = m, rPaint = font17))
        items.add(LordeVoItem(LordeVoItem.Type.TXT, 332f, 65f, r = d, rPaint = font17))
        items.add(LordeVoItem(LordeVoItem.Type.TXT, 331f, 89f, r = y, rPaint = font9))
    }

    override fun initConfig() {
        setStyleSupportDoubleSize(true)

        width = 375f
        imgBgWidth = 375f

        // The header must run first because it moves yOffset from 0 to 172.5; the body and the
        // footer then stack below it.
        initHeader()
        initBody()
        initFooter()

        setDesignDraftHeight(yOffset = yOffset)
    }
}
