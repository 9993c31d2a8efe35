/*
 * Builds a 375-unit-wide long-image layout from a header image, one framed card per photo stacked
 * downward, and a footer image, all added to the inherited items list. initConfig keeps a running
 * offsetHeight. It places each block at that height, advances it, and finally passes the total to
 * setDesignDraftHeight. Each photo card is a CANVAS whose children are a background resource, the
 * photo itself and an overlay resource. Card size and art depend on whether PictureInfoUtils
 * reports the square FRAME_120 frame, and per-position tables supply the overlay art and extra
 * tilt.
 */
package com.pririvia.camera.lordevo.style

import android.content.Context

import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Frame
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.data.api.bean.withBorder
import com.pririvia.camera.lordevo.R
import com.pririvia.camera.lordevo.builder.LordeVoBaseBuilder
import com.pririvia.camera.lordevo.model.LordeVoItem
import app.picture.info.PictureInfoUtils

class Spring03Style(context: Context, film: Film, data: ArrayList<Photo>): LordeVoBaseBuilder(context, film, data) {
    companion object {
        /**
         * Cover artwork for this style, kept in the companion so it is reachable without an
         * instance.
         */
        var cover: Int = R.mipmap.longpic_img_ny_cover_03
    }

    override fun initConfig() {
        // Photos get a minimum shader height of 16 when the film has a border, otherwise 0; the
        // value is passed to every IMG item below.
        val borderWidth = 16f.takeIf { film.withBorder() } ?: 0f

        items.add(
            LordeVoItem(
                LordeVoItem.Type.RES, 0f, 0f, 375f, 288f,
                resourceId = R.mipmap.longpic_img_ny_03_cn_header
            )
        )

        // Starts at 287, one unit above the bottom of the 288-high header, so the first card
        // overlaps the header by 1.
        var offsetHeight: Float = 287f

        // Overlay art for square cards, indexed by photo position; it has six entries, and the
        // sixth reuses the first image.
        val picBase1 = arrayListOf(
            R.mipmap.longpic_img_ny_collage_03_cover_01_1, R.mipmap.longpic_img_ny_collage_03_cover_02_1,
            R.mipmap.longpic_img_ny_collage_03_cover_03_1, R.mipmap.longpic_img_ny_collage_03_cover_04_1,
            R.mipmap.longpic_img_ny_collage_03_cover_05_1, R.mipmap.longpic_img_ny_collage_03_cover_01_1,
        )

        // Overlay art for non-square cards, indexed the same way as picBase1, with the sixth entry
        // again reusing the first.
        val picBase2 = arrayListOf(
            R.mipmap.longpic_img_ny_collage_03_cover_01_2, R.mipmap.longpic_img_ny_collage_03_cover_02_2,
            R.mipmap.longpic_img_ny_collage_03_cover_03_2, R.mipmap.longpic_img_ny_collage_03_cover_04_2,
            R.mipmap.longpic_img_ny_collage_03_cover_05_2, R.mipmap.longpic_img_ny_collage_03_cover_01_2,
        )

        // 每张照片额外的旋转角度
        val picRotate = arrayListOf(2f, -2f, 0f, 2f, -2f, 0f)
        // When data is null, only the header and footer are added.
        data?.forEachIndexed { index, photo ->
            val picInfo = PictureInfoUtils.computePictureInfo(
                this.film, photo.effect, true
            )

            // 每三张中的第三张使用较小的尺寸
            val sizeIndex = (index + 1) % 3

            // Square-frame cards are 397 tall; every other frame uses a 297-high card with a
            // wider-than-tall photo slot.
            if (picInfo.frame == Frame.FRAME_120) {
                // For index 2, sizeIndex is 0, so the photo is 295 wide at x = (375 - 295) / 2 =
                // 40; other positions use 304 at x = 35.5.
                val photoWidth = if (sizeIndex == 0) 295f else 304f
                val photoHeight = if (sizeIndex == 0) 295f else 304f
                val photoX = (375f - photoWidth) / 2

                items.add(
                    LordeVoItem(
                        LordeVoItem.Type.CANVAS, 0f, offsetHeight, 375f, 397f,
                        items = arrayListOf<LordeVoItem>().apply {
                            add(
                                LordeVoItem(
                                    type = LordeVoItem.Type.RES,
                                    rx = 0f, ry = 0f, rwidth = 375f, rheight = 397f,
                                    resourceId = R.mipmap.longpic_img_ny_collage_03_bg_01_1
                                )
                            )

                            // Square photos take only the per-position tilt, not the picture's own
                            // rotation.
                            add(
                                LordeVoItem(
                                    LordeVoItem.Type.IMG, photoX, 46f, photoWidth, photoHeight, 0f,
                                    index = index, rotation = picRotate[index],
                                    shaderIntersection = 6f, shaderMinHeight = borderWidth
                                )
                            )

                            add(
                                LordeVoItem(
                                    type = LordeVoItem.Type.RES, rx = 0f, ry = 0f, rwidth = 375f,
                                    rheight = 397f, resourceId = picBase1[index]
                                )
                            )
                        }
                    )
                )

                // Advances 390 for a 397-high card, so consecutive blocks overlap by 7.
                offsetHeight += 390f
            } else {
                // A 301 x 201 slot sits at x = (375 - 301) / 2 = 37, and the smaller 295 x 197
                // slot at x = 40.
                val photoWidth = if (sizeIndex == 0) 295f else 301f
                val photoHeight = if (sizeIndex == 0) 197f else 201f
                val photoX = (375f - photoWidth) / 2
                val rotate = picInfo.rotate

                items.add(
                    LordeVoItem(
                        LordeVoItem.Type.CANVAS, 0f, offsetHeight, 375f, 297f,
                        items = arrayListOf<LordeVoItem>().apply {
                            add(
                                LordeVoItem(
                                    type = LordeVoItem.Type.RES,
                                    rx = 0f, ry = 0f, rwidth = 375f, rheight = 297f,
                                    resourceId = R.mipmap.longpic_img_ny_collage_03_bg_01_2
                                )
                            )

                            add(
                                LordeVoItem(
                                    LordeVoItem.Type.IMG, photoX, 46f, photoWidth, photoHeight, 0f,
                                    index = index, rotation = (rotate + picRotate[index]),
                                    shaderIntersection = 6f, shaderMinHeight = borderWidth
                                )
                            )

                            add(
                                LordeVoItem(
                                    type = LordeVoItem.Type.RES, rx = 0f, ry = 0f, rwidth = 375f,
                                    rheight = 297f, resourceId = picBase2[index]
                                )
                            )
                        }
                    )
                )

                // Advances 290 for a 297-high card, again overlapping the next block by 7; two
                // non-square photos put the footer at 287 + 290 + 290 = 867.
                offsetHeight += 290f
            }
        }

        items.add(
            LordeVoItem(
                LordeVoItem.Type.RES, 0f, offsetHeight, 375f, 256f,
                resourceId = R.mipmap.longpic_img_ny_collage_03_btm
            )
        )

        // Counting the footer, the total in that example becomes 867 + 256 = 1123, which covers
        // everything placed.
        offsetHeight += 256f

        setDesignDraftHeight(yOffset = offsetHeight)
    }
}
