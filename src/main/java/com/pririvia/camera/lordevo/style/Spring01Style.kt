/*
 * Lays out a long collage picture from the film's photos. initConfig fills the inherited items
 * list in drawing order: a background, header art, one tilted canvas card per photo for up to six
 * photos stacked down the page, decorations next to some cards, and a bottom strip. It also sets
 * designDraftHeight. Card and photo sizes depend on whether the film's album style is STYLE_120
 * and on whether the film has a border. getChildren reads the size fields that initConfig assigns,
 * so those fields must be set before the first card is built.
 */
package com.pririvia.camera.lordevo.style

import android.content.Context
import app.picture.info.computePictureInfo
import com.pririvia.camera.data.api.bean.AllAlbumStyle
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Photo
import com.pririvia.camera.data.api.bean.withBorder
import com.pririvia.camera.lordevo.R
import com.pririvia.camera.lordevo.builder.LordeVoBaseBuilder
import com.pririvia.camera.lordevo.model.LordeVoItem

// 新春
class Spring01Style(context: Context, film: Film, data: ArrayList<Photo>) :
    LordeVoBaseBuilder(context, film, data) {

    companion object {
        /**
         * Mutable and shared by every instance, because it lives in the companion object.
         */
        var cover = R.mipmap.longpic_img_ny_cover_01
    }


    /**
     * All six fields stay at zero until initConfig runs. getChildren reads them when it builds
     * each card.
     */
    var imgBgWidth = 0f
    var imgBgHeight = 0f
    var imgWidth = 0f
    var imgHeight = 0f
    var cardBg = 0
    var imgPadding = 0f


    /**
     * Card i (0 to 5) is placed at y = 195 + spaceHeight * i. Even indexes sit at x -10 with
     * rotation 5, and odd indexes sit at x -40 with rotation -5, so the cards zigzag. Each later
     * card is added only when the photo list is long enough.
     */
    override fun initConfig() {
        // With no photos, items and designDraftHeight are left unchanged.
        if (data.isNullOrEmpty()) return
        imgBgWidth = 421f
        imgWidth = 287f
        imgBgHeight = imgBgWidth
        val is120 = film.allAlbumStyle == AllAlbumStyle.STYLE_120
        // The vertical step between cards is 310 for the square 120 cards and 210 for the shorter
        // 325-high cards.
        val spaceHeight = if (is120) 310f else 210f
        if (!is120) {
            // 32格式
            imgBgHeight = 325f
            // Gives a 3:2 photo area. For example, 287 / 3 * 2 ≈ 191.3.
            imgHeight = imgWidth / 3 * 2
            cardBg = R.mipmap.longpic_img_ny20_collage_01_card_32
        } else {
            imgHeight = imgWidth
            cardBg = R.mipmap.longpic_img_ny20_collage_01_card
        }
        // Without a border the padding stays 0, or keeps whatever value an earlier call set.
        if (film.withBorder()) imgPadding = 16f   // 有白边时图片尺寸缩小

        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.BG,
                x = 0f,
                y = 0f,
                res = R.mipmap.longpic_img_ny20_collage_bg
            )
        )
        // 顶部图片
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES,
                x = -55f,
                y = -56f,
                width = 481f,
                height = 381.5f,
                res = R.mipmap.longpic_img_ny20_collage_header
            )
        )

        // card
        if (data!!.size > 0) {
            // The first card starts at y 195, below the header art, which ends at about -56 +
            // 381.5 = 325.5, so the two overlap.
            items.add(
                LordeVoItem(
                    type = LordeVoItem.Type.CANVAS,
                    x = -10f,
                    y = 195f,
                    width = imgBgWidth,
                    height = imgBgHeight,
                    rotation = 5f,
                    children = getChildren(0)
                )
            )
            items.add(
                LordeVoItem(
                    type = LordeVoItem.Type.RES,
                    x = 302.5f,
                    y = 157f,
                    width = 104f,
                    height = 132f,
                    res = R.mipmap.longpic_img_ny20_collage_deco01
                )
            )
            // Sits just under the first card. Its y is 335.5 for the 325-high card and 431.5 for
            // the 421-high card.
            items.add(
                LordeVoItem(
                    type = LordeVoItem.Type.RES,
                    x = -30f,
                    y = 10.5f + imgBgHeight,
                    width = 133f,
                    height = 55f,
                    res = R.mipmap.longpic_img_ny20_collage_deco02
                )
            )
        }
        // card
        if (data!!.size > 1) {
            items.add(
                LordeVoItem(
                    type = LordeVoItem.Type.CANVAS,
                    x = -40f,
                    y = 195f + spaceHeight,
                    width = imgBgWidth,
                    height = imgBgHeight,
                    rotation = -5f,
                    children = getChildren(1)
                )
            )
        }
        if (data!!.size > 2) {
            val personY = 195f + spaceHeight * 2
            items.add(
                LordeVoItem(
                    type = LordeVoItem.Type.CANVAS,
                    x = -10f,
                    y = personY,
                    width = imgBgWidth,
                    height = imgBgHeight,
                    rotation = 5f,
                    children = getChildren(2)
                )
            )
            // The offset follows the card height. For example, with three non-120 photos, personY
            // = 195 + 210 * 2 = 615, so this decoration lands at 774.
            items.add(
                LordeVoItem(
                    type = LordeVoItem.Type.RES,
                    x = -26.5f,
                    y = personY + if (is120) 219.5f else 159f,
                    width = 133f,
                    height = 112f,
                    res = R.mipmap.longpic_img_ny20_collage_deco03
                )
            )
        }
        if (data!!.size > 3) {
            items.add(
                LordeVoItem(
                    type = LordeVoItem.Type.CANVAS,
                    x = -40f,
                    y = 195f + spaceHeight * 3,
                    width = imgBgWidth,
                    height = imgBgHeight,
                    rotation = -5f,
                    children = getChildren(3)
                )
            )
        }

        if (data!!.size > 4) {
            val personY = 195f + spaceHeight * 4
            items.add(
                LordeVoItem(
                    type = LordeVoItem.Type.CANVAS,
                    x = -10f,
                    y = personY,
                    width = imgBgWidth,
                    height = imgBgHeight,
                    rotation = 5f,
                    children = getChildren(4)
                )
            )
            // Placed 14 above the fifth card, near its right edge.
            items.add(
                LordeVoItem(
                    type = LordeVoItem.Type.RES,
                    x = 294.5f,
                    y = personY - 14f,
                    width = 137f,
                    height = 126f,
                    res = R.mipmap.longpic_img_ny20_collage_deco04
                )
            )
        }

        // Only six card slots exist. Photos past index 5 get no card, but the bottom strip and
        // height below still use the full photo count.
        if (data!!.size > 5) {
            items.add(
                LordeVoItem(
                    type = LordeVoItem.Type.CANVAS,
                    x = -40f,
                    y = 195f + spaceHeight * 5,
                    width = imgBgWidth,
                    height = imgBgHeight,
                    rotation = -5f,
                    children = getChildren(5)
                )
            )
        }

        // bottom
        items.add(
            LordeVoItem(
                type = LordeVoItem.Type.RES,
                x = 0f,
                y = 310 + spaceHeight * data!!.size,
                width = 375f,
                height = 40f,
                res = R.mipmap.longpic_img_ny20_collage_btn
            )
        )
        // This is 40 more than the bottom strip's y, which matches the strip's 40 height. For
        // example, three photos in the 210 layout give a strip at y 940 and a height of 980.
        designDraftHeight = 350 + spaceHeight * data!!.size
    }

    /**
     * Returns the two layers of one card, positioned relative to the card canvas. The first is the
     * card art filling the whole canvas. The second is the photo at 67, 67, sized imgWidth by
     * imgHeight and inset by imgPadding.
     */
    private fun getChildren(index: Int): ArrayList<LordeVoItem> {
        // The index must be a valid position in data. The resulting info is attached to the photo
        // item together with the same index.
        val info = computePictureInfo(film, data!![index].effect, true)
        return arrayListOf(
            LordeVoItem(
                type = LordeVoItem.Type.RES,
                x = 0f,
                y = 0f,
                width = imgBgWidth,
                height = imgBgHeight,
                res = cardBg
            ),
            LordeVoItem(
                type = LordeVoItem.Type.IMG,
                x = 67f,
                y = 67f,
                width = imgWidth,
                height = imgHeight,
                index = index,
                picInfo = info,
                padding = imgPadding
            )
        )
    }
}
