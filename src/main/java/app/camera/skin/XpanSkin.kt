/*
 * Film135Skin with frame FRAME_XPAN and id STYLE_XPAN. Apart from frameIds, every other resource,
 * including overlayAlpha 0.45f, is inherited.
 */
package app.camera.skin

import app.camera.util2.DarkModeUtils
import com.pririvia.camera.camera.R
import com.pririvia.camera.data.api.bean.FilmCameraSkinStyle
import com.pririvia.camera.data.api.bean.Frame

class XpanSkin : Film135Skin() {

    override val frame: Frame
        get() = Frame.FRAME_XPAN

    override val id: Int
        get() = FilmCameraSkinStyle.STYLE_XPAN.ordinal

    /**
     * Returns two ids per mode: the xpan cover view first, then the cover that Film135Skin returns
     * as its only frameIds entry. Dark mode gives camera_xpan_cover_view followed by camera_mock.
     */
    override val frameIds: MutableList<Int>
        get() {
            return if (DarkModeUtils.isDarkMode) mutableListOf(R.mipmap.camera_xpan_cover_view, R.mipmap.camera_mock)
            else mutableListOf(R.mipmap.camera_xpan_cover_view_white, R.mipmap.camera_viewcover_white)

        }
}
