/*
 * Finder variant that sizes the take-picture tip from the visible flag: the full finder when true,
 * otherwise a square inset from both sides and centred vertically. It also reports live filtering
 * as disabled, which overrides the true returned by BaseFilmView.
 */
package app.camera.finder

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.camera.util.ScreenUtils
import com.pririvia.camera.data.api.bean.Film
import com.yy.android.ofcamerarender.ofcamera.widget.CameraView

open class SinglePhotoView(
        group: ViewGroup?,
        film: Film?,
        cameraView: CameraView?,
        callback: OnFinishedListener
) : DefaultFinderView(group, film, cameraView, callback) {

    override fun controlTakePicView(visible: Boolean) {
        tipView?.let { view ->
            view.post {
                val finderWidth = getFinderWidth()
                val finderHeight = getFinderHeight()
                val width: Int
                val height: Int
                val margin: Int
                if (visible) {
                    height = finderHeight
                    width = finderWidth
                    margin = 0
                } else {
                    // square area, centred vertically inside the finder
                    width = finderWidth - ScreenUtils.dpToPx(9.5f) * 2
                    height = width
                    margin = (finderHeight - width) / 2
                }
                var lp = view.layoutParams as? ConstraintLayout.LayoutParams
                if (lp == null) {
                    lp = ConstraintLayout.LayoutParams(width, height)
                } else {
                    lp.height = height
                    lp.width = width
                }
                // Only the top margin is set; horizontal placement is left to the layout
                // constraints.
                lp.setMargins(0, margin, 0, 0)
                view.layoutParams = lp
            }
        }
    }

    override fun isLiveFilterEnabled(): Boolean {
        return false
    }

}
