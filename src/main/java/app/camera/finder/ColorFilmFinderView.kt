/*
 * A DefaultFinderView variant whose live filter reports disabled, while showLiveFilter skips the
 * inherited focus-view and camera-facing logic and passes the config straight to the presenter's
 * preview update.
 */
package app.camera.finder

import android.view.ViewGroup
import com.pririvia.camera.data.api.bean.Film
import com.yy.android.ofcamerarender.ofcamera.widget.CameraView

/**
 * @Description 传统胶片
 */
class ColorFilmFinderView(
    pictureLayout: ViewGroup?,
    film: Film?,
    cameraView: CameraView?,
    callback: BaseFilmView.OnFinishedListener) : DefaultFinderView(pictureLayout, film, cameraView, callback) {

    override fun isLiveFilterEnabled(): Boolean = false

    override fun showLiveFilter(config: HashMap<String, String>?) {
        presenter?.updatePreview(config)
    }
}
