/*
 * Builds the layout of a tall collage image from up to six photos, as design-size positions in a
 * 375-wide frame. initConfig appends LordeVoItem entries to the inherited items list: a
 * background, a header, one framed canvas per photo and then a footer. A running vertical cursor,
 * startTop, places each block below the one before it, and its final value sets designDraftHeight.
 * Each photo canvas holds an IMG item for the photo and a RES overlay of the same size, and
 * getImgRotate supplies each photo's rotation. Photos after the sixth are not placed, and a single
 * photo uses the fourth slot's size and overlay.
 */
package com.pririvia.camera.lordevo.style

import android.content.Context

import com.pririvia.camera.data.api.bean.AllAlbumStyle
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.data.api.bean.withBorder
import com.pririvia.camera.lordevo.R
import com.pririvia.camera.lordevo.builder.LordeVoBaseBuilder
import com.pririvia.camera.lordevo.model.LordeVoItem

import app.picture.info.computePictureInfo

/**
 * Gets film and the photo list from the base builder; only initConfig here fills in the layout.
 */
class Spring02Style(context: Context, film: Film, data: ArrayList<Photo>) : LordeVoBaseBuilder(context, film, data) {
    companion object {
        /**
         * Kept in the companion, so one value is shared by every instance and can be read without
         * building one.
         */
        var cover = R.mipmap.longpic_img_ny_cover_02
    }

    /**
     * Reads the rotation for the photo at index from computePictureInfo, using film and that
     * photo's effect. The index must be below data's size, and data must be non-null.
     */
    private fun getImgRotate(index: Int): Float {
        return computePictureInfo(film, data!![index].effect, true).rotate
    }

    /**
     * Block sizes depend on the album style (120 gives square photos) and on film.withBorder().
     * Everything else is fixed design numbers.
     */
    override fun initConfig() {
        //data为空
        if (data.isNullOrEmpty()) return

        //是否是120相机
        val is120 = film.allAlbumStyle == AllAlbumStyle.STYLE_120

        //图片预期宽度
        val maxWidths = arrayOf(347f, 257f, 347f, 347f, 257f, 347f)

        //图片预期高度（120相机为方图）
        val imgHeights = if (is120) {
            // In 120 mode the same array serves as the heights, so every photo is as tall as it is
            // wide, for example 347 by 347 and 257 by 257.
            maxWidths
        } else {
            arrayOf(232f, 172f, 232f, 232f, 172f, 232f)
        }

        // Nine overlay resources are indexed by slot, not by photo: 0 and 1 are the first two
        // frames, 2 is the strip beside photo two, 3 and 4 are photo three's two layers, 5 is
        // photo four (and the single-photo layout), 6 and 7 are photo five's side strip and frame,
        // and 8 is photo six.
        val bgs = if (is120) {
            arrayOf(R.mipmap.longpic_img_ny20_collage_02_pic_001_square, R.mipmap.longpic_img_ny20_collage_02_pic_002_square, R.mipmap.longpic_img_ny20_collage_02_pic_002_deco_square, R.mipmap.longpic_img_ny20_collage_02_pic_003_square, R.mipmap.longpic_img_ny20_collage_02_pic_003_deco_square, R.mipmap.longpic_img_ny20_collage_02_pic_004_square, R.mipmap.longpic_img_ny20_collage_02_pic_005_deco_square, R.mipmap.longpic_img_ny20_collage_02_pic_005_square, R.mipmap.longpic_img_ny20_collage_02_pic_004_square)
        } else {
            arrayOf(R.mipmap.longpic_img_ny20_collage_02_pic_001, R.mipmap.longpic_img_ny20_collage_02_pic_002, R.mipmap.longpic_img_ny20_collage_02_pic_002_deco, R.mipmap.longpic_img_ny20_collage_02_pic_003, R.mipmap.longpic_img_ny20_collage_02_pic_003_deco, R.mipmap.longpic_img_ny20_collage_02_pic_004, R.mipmap.longpic_img_ny20_collage_02_pic_005_deco, R.mipmap.longpic_img_ny20_collage_02_pic_005, R.mipmap.longpic_img_ny20_collage_02_pic_004)
        }

        // 画布边距
        val borderRadiuses = if (is120) {
            // Only indexes 0, 1, 2 and 4 are read below: as photo one's marginRight, photo two's
            // paddingTop, photo three's marginTop and photo five's paddingBottom.
            arrayOf(2.5f, 2.1f, 2.5f, 0f, 3.5f, 0f)
        } else {
            arrayOf(2.5f, 2.0f, 2.5f, 0f, 5.0f, 0f)
        }

        // 图片圆角
        // 带画框样式的图片需要做圆角处理
        val borderRadius = if (film.withBorder()) 16f else 0f

        val contentWidth = 375f
        val startMarginLeft = 14.5f
        // 第二张图片下方间距
        val effectTopMargins = 10
        val topMargin = 179f
        val topImageHeight = 164f

        // Safe to force here because the early return above ensures data is non-null and holds at
        // least one photo.
        val count = data!!.size
        var startTop = topMargin + 0f

        items.add(LordeVoItem(LordeVoItem.Type.BG, 0f, 0f, res = R.mipmap.longpic_img_ny20_collage_02_bg))
        items.add(
            LordeVoItem(
                LordeVoItem.Type.RES, 0f, 0f, contentWidth, topImageHeight,
                res = R.mipmap.longpic_img_ny20_collage_02_header
            )
        )

        //单图样式
        if (count == 1) {
            items.add(
                LordeVoItem(
                    LordeVoItem.Type.CANVAS, startMarginLeft, startTop, maxWidths[3], imgHeights[3],
                    elements = arrayListOf(
                        LordeVoItem(
                            LordeVoItem.Type.IMG, 0f, 0f, maxWidths[3], imgHeights[3],
                            imgIndex = 0,
                            degree = getImgRotate(0),
                            borderRadius = borderRadius
                        ),
                        LordeVoItem(
                            LordeVoItem.Type.RES, 0f, 0f, maxWidths[3], imgHeights[3],
                            res = bgs[5]
                        )
                    )
                )
            )
            // With one photo and the non-120 size, the cursor goes 179 + 232 + 14 = 425, so the
            // draft height ends at 565.
            startTop += imgHeights[3].toInt() + 14
        } else {
            items.add(
                LordeVoItem(
                    LordeVoItem.Type.CANVAS, startMarginLeft, startTop, maxWidths[0], imgHeights[0],
                    marginRight = borderRadiuses[0],
                    elements = arrayListOf(
                        LordeVoItem(
                            LordeVoItem.Type.IMG, 0f, 0f, maxWidths[0], imgHeights[0],
                            imgIndex = 0,
                            degree = getImgRotate(0),
                            borderRadius = borderRadius
                        ),
                        LordeVoItem(
                            LordeVoItem.Type.RES, 0f, 0f, maxWidths[0], imgHeights[0],
                            res = bgs[0]
                        )
                    )
                )
            )

            // Placed at fixed coordinates instead of from startTop, so changing topMargin will not
            // move this strip with photo one.
            items.add(
                LordeVoItem(
                    LordeVoItem.Type.RES, 364f, 180f, 7f, 43f,
                    res = R.mipmap.longpic_img_ny20_collage_02_deco
                )
            )

            startTop += imgHeights[0].toInt()
        }

        // 第二张图片
        if (count > 1) {
            items.add(
                LordeVoItem(
                    LordeVoItem.Type.CANVAS, startMarginLeft, startTop, maxWidths[1], imgHeights[1],
                    paddingTop = borderRadiuses[1],
                    elements = arrayListOf(
                        LordeVoItem(
                            LordeVoItem.Type.IMG, 0f, 1f, maxWidths[1], imgHeights[1],
                            imgIndex = 1,
                            degree = getImgRotate(1),
                            borderRadius = borderRadius
                        ),
                        LordeVoItem(
                            LordeVoItem.Type.RES, 0f, 0f, maxWidths[1], imgHeights[1],
                            res = bgs[1]
                        )
                    )
                )
            )

            // Starts at x 271, right after photo two's right edge (14.5 + 257 = 271.5), with the
            // same top and height as photo two.
            items.add(
                LordeVoItem(
                    LordeVoItem.Type.RES, 271f, startTop, 92f, imgHeights[1],
                    res = bgs[2]
                )
            )
            startTop += imgHeights[1]
            startTop += effectTopMargins + 0
        }

        // 第三张图片
        if (count > 2) {
            items.add(
                LordeVoItem(
                    LordeVoItem.Type.CANVAS, startMarginLeft, startTop, maxWidths[2], imgHeights[2],
                    marginTop = borderRadiuses[2],
                    elements = arrayListOf(
                        LordeVoItem(
                            LordeVoItem.Type.IMG, 0f, 0f, maxWidths[2], imgHeights[2],
                            imgIndex = 2,
                            degree = getImgRotate(2),
                            borderRadius = borderRadius
                        ),
                        LordeVoItem(
                            LordeVoItem.Type.RES, 0f, 0f, maxWidths[2], imgHeights[2],
                            res = bgs[3]
                        ),
                        LordeVoItem(
                            LordeVoItem.Type.RES, 0f, 0f, maxWidths[2], imgHeights[2],
                            res = bgs[4]
                        )
                    )
                )
            )
            // For a full non-120 set, the cursor is 179 after the header, 411 after photo one, 593
            // after photo two plus its 10 gap, and 825 here.
            startTop += imgHeights[2]
            // With exactly three photos, the fourth photo's decoration closes the layout below
            // photo three, and 20 more is added for it on top of the usual 79.
            if (count == 3) {
                items.add(
                    LordeVoItem(
                        LordeVoItem.Type.RES, 14.5f, startTop, maxWidths[3], 89f,
                        res = R.mipmap.longpic_img_ny20_collage_02_pic_004_deco
                    )
                )
                startTop += 20
            }

            startTop += 79
        }

        // 第四张图片
        if (count > 3) {
            // The cursor is 904 here in the six-photo case (825 + 79).
            items.add(
                LordeVoItem(
                    LordeVoItem.Type.CANVAS, startMarginLeft, startTop, maxWidths[3], imgHeights[3],
                    elements = arrayListOf(
                        LordeVoItem(
                            LordeVoItem.Type.IMG, 0f, 0f, maxWidths[3], imgHeights[3],
                            imgIndex = 3,
                            degree = getImgRotate(3),
                            borderRadius = borderRadius
                        ),
                        LordeVoItem(
                            LordeVoItem.Type.RES, 0f, 0f, maxWidths[3], imgHeights[3],
                            res = bgs[5]
                        )
                    )
                )
            )

            // Pulled 84 above this photo, so its 89 height sits mostly in the 79 gap above and
            // overlaps photo four by 5. Non-120 example: 820 to 909 against a top of 904.
            items.add(
                LordeVoItem(
                    LordeVoItem.Type.RES, 14.5f, startTop - 84f, maxWidths[3], 89f,
                    res = R.mipmap.longpic_img_ny20_collage_02_pic_004_deco
                )
            )

            startTop += imgHeights[3].toInt()
            startTop += 14
        }

        // 第五张图片
        if (count > 4) {
            // Photo five is the narrow one, shifted right. The 94-wide strip covers x 14.5 to
            // 108.5, and the canvas starts at 104, so the two overlap by 4.5.
            items.add(
                LordeVoItem(
                    LordeVoItem.Type.RES, 14.5f, startTop, 94f, imgHeights[4],
                    res = bgs[6]
                )
            )

            items.add(
                LordeVoItem(
                    LordeVoItem.Type.CANVAS, 104f, startTop, maxWidths[4], imgHeights[4],
                    paddingBottom = borderRadiuses[4],
                    elements = arrayListOf(
                        LordeVoItem(
                            LordeVoItem.Type.IMG, 0f, 0f, maxWidths[4], imgHeights[4],
                            imgIndex = 4,
                            degree = getImgRotate(4),
                            borderRadius = borderRadius
                        ),
                        LordeVoItem(
                            LordeVoItem.Type.RES, 0f, 0f, maxWidths[4], imgHeights[4],
                            res = bgs[7]
                        )
                    )
                )
            )
            startTop += imgHeights[4]
            startTop += 12
        }

        // 第六张图片
        if (count > 5) {

            items.add(
                LordeVoItem(
                    LordeVoItem.Type.CANVAS, startMarginLeft, startTop, maxWidths[5], imgHeights[5],
                    elements = arrayListOf(
                        LordeVoItem(
                            LordeVoItem.Type.IMG, 0f, 0f, maxWidths[5], imgHeights[5],
                            imgIndex = 5,
                            degree = getImgRotate(5),
                            borderRadius = borderRadius
                        ),
                        LordeVoItem(
                            LordeVoItem.Type.RES, 0f, 0f, maxWidths[5], imgHeights[5],
                            res = bgs[8]
                        )
                    )
                )
            )
            // The non-120 six-photo run ends with photo five at 1150 to 1322, then 1334 after its
            // gap, and photo six at 1566, then 1580 after its gap.
            startTop += imgHeights[5]
            startTop += 14
        }

        // 底部
        items.add(
            LordeVoItem(
                LordeVoItem.Type.RES, 0f, startTop, contentWidth, 140f,
                res = R.mipmap.longpic_img_ny20_collage_02_btm
            )
        )

        // Set to the bottom edge of the 140-tall footer, for example 1580 + 140 = 1720 for six
        // non-120 photos.
        this.designDraftHeight = startTop + 140f
    }

}
