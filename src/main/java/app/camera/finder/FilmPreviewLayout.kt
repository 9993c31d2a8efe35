/*
 * Builds a film preview with a 3:4 finder whose width depends on whether the film is a tear film.
 * The height is derived from that width, and the preview disables both photo capture and the live
 * filter.
 */
package app.camera.finder

import android.view.ViewGroup
import app.camera.util.ScreenUtils
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.bean.Film
import com.yy.android.ofcamerarender.ofcamera.widget.CameraView

/**
 * [胶卷预览] 包含3:4取景框
 */
class FilmPreviewLayout(
    container: ViewGroup?,
    film: Film?,
    cameraView: CameraView?,
    callback: BaseFilmView.OnFinishedListener
) : DefaultFinderView(container, film, cameraView, callback) {

    companion object {
        // 宽高比
        const val ASPECT_RATIO = 3f / 4f
    }

    /**
     * The height is the width divided by 3/4; a width of 750 gives 1000.
     */
    override fun getFinderHeight(): Int = (getFinderWidth() / ASPECT_RATIO).toInt()

    // 撕边胶卷使用延伸的尺寸
    override fun getFinderWidth(): Int {
        // Tear films start from 811 and others from 794, and both subtract 11dp converted to
        // pixels.
        return if (FilmUtil.isTear(film?.tip)) {
            811 - ScreenUtils.dpToPx(11F)
        } else {
            794 - ScreenUtils.dpToPx(11F)
        }
    }

    /**
     * This layout only previews, so capture is refused.
     */
    override fun canTakePhoto(): Boolean = false

    override fun isLiveFilterEnabled(): Boolean = false
}
