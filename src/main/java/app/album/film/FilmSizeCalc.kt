package app.album.film

import app.camera.util.ScreenUtils
import com.pririvia.camera.data.api.bean.AlbumStyle
import com.pririvia.camera.data.api.bean.Film

/**
 * 胶卷尺寸计算
 *
 * Film Size Calculator
 *
 * 根据胶卷的尺寸类型（样式）计算其在屏幕上显示的宽度。
 * 不同的样式（120、135 Border、KDCHROME、IMAX67 等）有不同的比例。
 *
 * Calculates the on-screen width of a film based on its size type (style).
 * Different styles (120, 135 Border, KDCHROME, IMAX67, etc.) have different ratios.
 */
object FilmSizeCalc {

    /**
     * 获取胶卷显示宽度
     *
     * Get film display width
     *
     * @param film 胶卷数据 / Film data
     * @return 胶卷显示宽度（像素）/ Film display width in pixels
     */
    fun getFilmWidth(film: Film?): Float {
        // The width is a fixed fraction of the screen width; a null film or an unlisted style
        // falls through to the default ratio of 0.416.
        val screenW = ScreenUtils.getScreenWidth()

        // 按样式取屏幕宽度的比例
        return when (film?.albumStyle) {
            AlbumStyle.STYLE_120 -> screenW * 0.376f
            AlbumStyle.STYLE_IMAX67 -> screenW * 0.375f
            AlbumStyle.STYLE_135_BORDER, AlbumStyle.STYLE_KDCHROME -> {
                // 边框样式，额外减去 7.5dp
                val baseWidth = screenW * 0.416f
                // For example, on a 1080 px wide screen the bordered styles get 1080 × 0.416 ≈
                // 449.3 px, minus 7.5 dp converted to pixels.
                val borderWidth = ScreenUtils.dpToPx(7.5f)
                baseWidth - borderWidth
            }
            else -> screenW * 0.416f // 默认比例
        }
    }
}
