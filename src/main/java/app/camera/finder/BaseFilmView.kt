/*
 * Base for film-specific finder controllers: it looks up the shared cover layout, switch cover and
 * take-picture tip from the parent group, and forwards focus and live-filter calls to an
 * EffectController presenter that subclasses create. Subclasses give the finder size and preview
 * margins, which clearTipState applies to the camera preview. release drops the view and callback
 * references and releases the presenter, so later calls through the nulled references do nothing.
 */
package app.camera.finder

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.camera.filter.EffectController
import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.finderView.FinderViewType
import com.pririvia.camera.camera.widget.TakePicTipView
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.bean.Film
import com.yy.android.ofcamerarender.ofcamera.widget.CameraView
import java.util.HashMap

abstract class BaseFilmView(
    group: ViewGroup?,
    var film: Film?,
    var cameraView: CameraView?,
    var callback: OnFinishedListener?
) : FinderViewController {

    /**
     * Looked up in the property initializer, before init runs; a null group leaves every view
     * reference here null.
     */
    var coverLayout: ConstraintLayout? = group?.findViewById(R.id.viewfinder_cover)
    var coverView :ImageView? = null
    var tipView: TakePicTipView? = null

    var presenter: EffectController? = null

    init {
        coverView = group?.findViewById(R.id.cameraSwitchCover)
        // Only a tip that FilmUtil.isTear accepts swaps in the tear_switch background; otherwise
        // the cover keeps its layout background.
        if (FilmUtil.isTear(film?.tip)) {
            coverView?.setBackgroundResource(R.drawable.tear_switch)
        }
        tipView = group?.findViewById(R.id.takePicTipView)
    }

    /**
     * Cancel runs first so any cancel or end listeners still fire, and the listeners are removed
     * afterwards so the animator keeps no callbacks.
     */
    fun cancelAnimator(animator: ObjectAnimator?) {
        animator?.cancel()
        animator?.removeAllListeners()
        animator?.removeAllUpdateListeners()
    }

    /**
     * A running or started animator is left alone rather than restarted; the duration is set on
     * every fresh start and defaults to 300 ms.
     */
    fun startAnim(animator: Animator?, duration: Long = DEFAULT_ANIM_DURATION) {
        if (animator == null) {
            return
        }
        if (!animator.isRunning && !animator.isStarted) {
            animator.duration = duration
            animator.start()
        }
    }

    override fun hideFocusView() {
        pauseFocus()
    }

    override fun pauseFocus() {
        presenter?.disableEffect()
    }

    override fun getFinderViewType(): FinderViewType {
        return film?.let {
            it.resolveFinderViewType()
        } ?: FinderViewType.NORMAL
    }

    /**
     * Sizes are read now, but the preview's params change later in a posted runnable, and only
     * when they are ConstraintLayout params. controlTakePicView runs straight away, without
     * waiting for that post.
     */
    override fun clearTipState() {
        val finderWidth = getFinderWidth()
        val finderHeight = getFinderHeight()
        cameraView?.let { view ->
            view.post {
                val lp = view.layoutParams
                if (lp is ConstraintLayout.LayoutParams) {
                    lp.width = finderWidth
                    lp.height = finderHeight
                    adjustMargins(lp)
                    view.layoutParams = lp
                }
            }
        }
        controlTakePicView()
    }

    override fun isLiveFilterEnabled(): Boolean {
        return true
    }

    override fun showLiveFilter(map: HashMap<String, String>?) {
        presenter?.updatePreview(map)
    }

    /**
     * presenter is released but not set to null, unlike the view fields.
     */
    override fun release() {
        cameraView = null
        callback = null
        coverLayout = null
        coverView = null
        tipView = null
        presenter?.release()
    }

    /**
     * Receives the camera preview's params inside clearTipState's posted step, before they are set
     * back on the view.
     */
    abstract fun adjustMargins(layoutParams: ViewGroup.MarginLayoutParams)

    abstract fun getFinderHeight(): Int

    abstract fun getFinderWidth(): Int

    companion object {
        const val DEFAULT_ANIM_DURATION = 300L
        const val DESIGN_WIDTH = 271.5f
    }

    interface OnFinishedListener {
        /**
         * SecondPhotoView passes 0 when its hide animation ends.
         */
        fun onFinished(viewCount: Int)
    }
}
