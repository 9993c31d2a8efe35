/*
 * Single-frame finder for IMAX67 films. It keeps SinglePhotoView's behaviour except the
 * take-picture tip, which is always laid out, via a post, as a centred box. The box's width is the
 * finder width minus an inset on each side, and its height follows the film's crop ratio.
 */
package app.camera.finder

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.pririvia.camera.camera.widget.TakePicTipView
import com.pririvia.camera.data.api.bean.Film
import com.yy.android.ofcamerarender.ofcamera.widget.CameraView
import app.camera.util.ScreenUtils

/**
 * @Description 单幅
 */
class Imax67FinderView(pictureLayout: ViewGroup?,
                        film: Film?,
                        cameraView: CameraView?,
                        callback: BaseFilmView.OnFinishedListener) : SinglePhotoView(pictureLayout, film, cameraView, callback) {

    override fun controlTakePicView(isButtonTipShow: Boolean) {
        tipView?.let { view ->
            view.post {
                applyTipLayout(this, view)
            }
        }
    }

    companion object {
        /**
         * Example: finder 600 × 700, dpToPx(9.5f) = 19, ratio 1.25 gives width 562, height 562 /
         * 1.25 = 449.6 truncated to 449, and top margin (700 − 449) / 2 = 125.
         */
        fun applyTipLayout(holder: Imax67FinderView, tipView: TakePicTipView) {
            val width = holder.getFinderWidth()
            val height = holder.getFinderHeight()

            // A null film or crop ratio falls back to 1, giving a square.
            val ratio = holder.film?.cropRatio?.value ?: 1f
            val insetX = ScreenUtils.dpToPx(9.5f)
            val targetWidth = width - insetX * 2
            val targetHeight = (targetWidth / ratio).toInt()
            val marginTop = (height - targetHeight) / 2
            // Reused params keep their constraints, and only size and margins change.
            val params = tipView.layoutParams as? ConstraintLayout.LayoutParams
                ?: ConstraintLayout.LayoutParams(targetWidth, targetHeight)
            params.height = targetHeight
            params.width = targetWidth
            params.setMargins(0, marginTop, 0, 0)
            tipView.layoutParams = params
        }
    }
}
