/*
 * Finder for XPAN films that keeps DefaultFinderView's finder size. Its live filter reports
 * disabled, so the inherited showLiveFilter keeps the focus view hidden, leaves the detector
 * stopped and turns the effect off. controlTakePicView shrinks the tip view inside fixed insets,
 * while hideFocusView restores it to the full finder; both layout changes are posted to the tip
 * view.
 */
package app.camera.finder

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.pririvia.camera.camera.widget.TakePicTipView
import com.pririvia.camera.data.api.bean.Film
import com.yy.android.ofcamerarender.ofcamera.widget.CameraView
import app.camera.util.ScreenUtils

/**
 * @Description 传统胶片
 */
class XpanFinderView(
    pictureLayout: ViewGroup?,
    film: Film?,
    cameraView: CameraView?,
    callback: BaseFilmView.OnFinishedListener) : DefaultFinderView(pictureLayout, film, cameraView, callback) {

    override fun isLiveFilterEnabled(): Boolean = false

    override fun hideFocusView() {
        // The base hide, which also removes the cover view, runs before the posted reset to full
        // size.
        super.hideFocusView()
        tipView?.let {
            it.post {
                layoutXpanTipFull(this, it)
            }
        }
    }

    override fun controlTakePicView(isButtonTipShow: Boolean) {
        tipView?.let {
            it.post {
                layoutXpanTipPadded(this, it)
            }
        }
    }

    companion object {
        /**
         * Example, if dpToPx doubles its input: finder 543 × 814 and insets 132 and 34 give a 279
         * × 746 tip with a 34 px top margin and a left margin of 0.
         */
        fun layoutXpanTipPadded(holder: XpanFinderView, tipView: TakePicTipView) {
            val width = holder.getFinderWidth()
            val height = holder.getFinderHeight()
            val insetX = ScreenUtils.dpToPx(66f)
            val insetY = ScreenUtils.dpToPx(17f)
            val targetWidth = width - insetX * 2
            val targetHeight = height - insetY * 2
            val params = tipView.layoutParams as? ConstraintLayout.LayoutParams
                ?: ConstraintLayout.LayoutParams(targetWidth, targetHeight)
            params.height = targetHeight
            params.width = targetWidth
            params.setMargins(0, insetY, 0, 0)
            tipView.layoutParams = params
        }

        /**
         * Full finder size with all margins zero, undoing layoutXpanTipPadded.
         */
        fun layoutXpanTipFull(holder: XpanFinderView, tipView: TakePicTipView) {
            val width = holder.getFinderWidth()
            val height = holder.getFinderHeight()
            val params = tipView.layoutParams as? ConstraintLayout.LayoutParams
                ?: ConstraintLayout.LayoutParams(width, height)
            params.height = height
            params.width = width
            params.setMargins(0, 0, 0, 0)
            tipView.layoutParams = params
        }
    }
}
