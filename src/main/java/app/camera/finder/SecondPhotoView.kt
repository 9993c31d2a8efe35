/*
 * Finder controller for a film that needs two captures before it can render. savePhotoInfo fills
 * firstPhoto and then secondPhoto, and the support queries read which slots are filled: rotation
 * is allowed only before the first shot, the focus tip after it, and a frame after the second.
 * Once the first shot exists, it is sent to the presenter as a live-preview overlay. A cover view
 * slides over the finder in animateFocusIn and back out in animateFocusOut, and the end of that
 * hide reports onFinished(0). savePhoto and reset empty both slots so the cycle starts again.
 */
package app.camera.finder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.camera.filter.EffectController
import app.device.AppPreferences
import app.camera.util.ScreenUtils
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.widget.TipView
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Frame
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import com.yy.android.ofcamerarender.ofcamera.widget.CameraView
import java.io.File
import java.util.HashMap

class SecondPhotoView(
        group: ViewGroup?,
        film: Film?,
        cameraView: CameraView?,
        callback: OnFinishedListener
) : BaseFilmView(group, film, cameraView, callback) {

    /**
     * Both animators are built once, on first use, then reused, and are only cancelled and nulled
     * in release.
     */
    private var showAnimator: ObjectAnimator? = null
    private var hideAnimator: ObjectAnimator? = null
    /**
     * A slot whose path is empty counts as not yet taken.
     */
    private val firstPhoto = Photo()
    private val secondPhoto = Photo()
    private var hintView: TipView? = null

    init {
        hintView = group?.findViewById(R.id.takeSecondPictureTip)
        // The presenter is built here, wrapping the camera view, and the film is applied at once,
        // so effects are ready before the first capture.
        presenter = EffectController(cameraView)
        presenter?.applyFilm(film)
    }

    private fun clearPhotos() {
        secondPhoto.clear()
        firstPhoto.clear()
    }

    override fun adjustMargins(layoutParams: ViewGroup.MarginLayoutParams) {
        layoutParams.setMargins(0, 0, 0, 0)
    }

    override fun supportsFocusTip(): Boolean {
        return !firstPhoto.isEmpty()
    }

    /**
     * Deletes every entry in the folder whose name starts with FILE_PREFIX, which is the pattern
     * resolvePhotoPath uses, and then clears both slots. A missing folder returns early and leaves
     * the slots untouched.
     */
    override fun savePhoto(folder: File) {
        if (!folder.exists()) {
            return
        }
        folder.listFiles()?.forEach {
            if (it != null && it.exists() && it.name.startsWith(FILE_PREFIX)) {
                it.delete()
            }
        }
        clearPhotos()
    }

    override fun hideFocusView() {
        super.hideFocusView()
        coverView?.visibility = View.GONE
        hintView?.visibility = View.INVISIBLE
    }

    /**
     * visible is ignored here: the tip always covers the full finder with zero margins. New params
     * are created when the current ones are not ConstraintLayout params.
     */
    override fun controlTakePicView(visible: Boolean) {
        tipView?.let { view ->
            view.post {
                val finderWidth = getFinderWidth()
                val finderHeight = getFinderHeight()
                var lp = view.layoutParams as? ConstraintLayout.LayoutParams
                if (lp == null) {
                    lp = ConstraintLayout.LayoutParams(finderWidth, finderHeight)
                } else {
                    lp.width = finderWidth
                    lp.height = finderHeight
                }
                lp.setMargins(0, 0, 0, 0)
                view.layoutParams = lp
            }
        }
    }

    /**
     * After the first capture, the preview overlays that photo at its showAngle. Before it, the
     * effect is turned off instead of being updated.
     */
    override fun showLiveFilter(map: HashMap<String, String>?) {
        if (!firstPhoto.isEmpty()) {
            presenter?.updatePreview(map, arrayListOf(RenderOrgPhoto(firstPhoto.path, firstPhoto.showAngle)))
        } else {
            pauseFocus()
        }
    }

    override fun supportsFrame(): Boolean {
        return !secondPhoto.isEmpty()
    }

    /**
     * The order is fixed, first photo then second, and each uses renderAngle rather than the
     * showAngle used for the preview.
     */
    override fun getRenderPhotos(): ArrayList<RenderOrgPhoto> {
        return arrayListOf(
            RenderOrgPhoto(firstPhoto.path, firstPhoto.renderAngle),
            RenderOrgPhoto(secondPhoto.path, secondPhoto.renderAngle)
        )
    }

    override fun supportsRotation(): Boolean {
        return firstPhoto.isEmpty()
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun animateFocusIn() {
        // Returns silently when either view is gone, for example after release. The start offset
        // is the overlay's height when the animator is first built. For an overlay 1200 px tall,
        // the cover rises from translationY 1200 to 0, and later height changes are not picked up
        // because the animator is reused.
        val overlay = coverLayout ?: return
        val view = coverView ?: return
        if (showAnimator == null) {
            showAnimator = ObjectAnimator.ofFloat(view, "translationY", overlay.height.toFloat(), 0f)
        }
        // Cancelling a running hideAnimator also runs its onAnimationEnd, so
        // callback.onFinished(0) can fire here.
        hideAnimator?.cancel()
        startAnim(showAnimator)
    }

    /**
     * Trace: the first call fills firstPhoto, may show the hint, refreshes the preview and returns
     * false. The second call fills secondPhoto and returns true. Any later call leaves both slots
     * unchanged and still returns true until they are cleared.
     */
    override fun savePhotoInfo(photoFile: File, showAngle: Int, renderAngle: Int): Boolean {
        // true once both photos have been taken
        val isComplete = if (firstPhoto.isEmpty()) {
            firstPhoto.path = photoFile.absolutePath
            firstPhoto.showAngle = showAngle
            firstPhoto.renderAngle = renderAngle

            // The preference is set to false before the hint shows, so the hint appears only while
            // that flag is still true.
            if (AppPreferences.instance.isFirstUseDE200) {
                AppPreferences.instance.isFirstUseDE200 = false
                hintView?.show()
                hintView?.hide(TIP_HIDE_DELAY)
            }

            // firstPhoto is already filled at this point, so showLiveFilter takes the overlay
            // branch.
            showLiveFilter()
            false
        } else {
            if (secondPhoto.isEmpty()) {
                secondPhoto.path = photoFile.absolutePath
                secondPhoto.showAngle = showAngle
                secondPhoto.renderAngle = renderAngle
            }
            true
        }
        LogUtils.i("$photoFile $showAngle $renderAngle")
        return isComplete
    }

    override fun onPrepare() {
        coverView?.visibility = View.VISIBLE
        hintView?.visibility = View.INVISIBLE
    }

    @SuppressLint("ObjectAnimatorBinding")
    override fun animateFocusOut(animated: Boolean) {
        // With animated false, nothing happens: the cover is not moved and onFinished is not
        // reported.
        if (animated) {
            val overlay = coverLayout ?: return
            val view = coverView ?: return
            if (hideAnimator == null) {
                // The listener is attached only when the animator is created, so it is never added
                // twice. The cover moves from 0 down by the overlay height.
                hideAnimator = ObjectAnimator.ofFloat(view, "translationY", 0f, overlay.height.toFloat())
                hideAnimator?.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        callback?.onFinished(0)
                    }
                })
            }
            showAnimator?.cancel()
            startAnim(hideAnimator)
        }
    }

    override fun resolvePhotoPath(folder: File): String {
        // The prefix makes these files match the cleanup in savePhoto; the current time in
        // milliseconds varies the name from one capture to the next.
        return folder.absolutePath + File.separator + FILE_PREFIX + System.currentTimeMillis() + FILE_EXTENSION
    }

    override fun release() {
        // super.release nulls callback first, so when cancelling hideAnimator runs its end
        // listener, onFinished is not reported.
        super.release()
        cancelAnimator(showAnimator)
        showAnimator = null
        cancelAnimator(hideAnimator)
        hideAnimator = null
    }

    override fun reset() {
        clearPhotos()
    }

    override fun getFinderHeight(): Int {
        // The height is the width divided by ASPECT_RATIO and then truncated by toInt, so a width
        // of 600 px gives a height of about 900 px.
        return (getFinderWidth() / ASPECT_RATIO).toInt()
    }

    override fun getFinderWidth(): Int {
        // Both finder dimensions come from DESIGN_WIDTH, so every caller gets the same fixed size.
        return ScreenUtils.dpToPx(DESIGN_WIDTH)
    }

    override fun updateFrame(frame: Frame) {
    }

    override fun canTakePhoto(): Boolean {
        return true
    }

    /**
     * The fields are mutable so a slot is filled and cleared in place; clear resets the angles to
     * 0 along with the path.
     */
    data class Photo(var path: String = "", var showAngle: Int = 0, var renderAngle: Int = 0) {

        fun isEmpty(): Boolean {
            return path.isEmpty()
        }

        fun clear() {
            path = ""
            showAngle = 0
            renderAngle = 0
        }

    }

    companion object {
        const val FILE_PREFIX = "FIMO_DE200_"
        const val FILE_EXTENSION = ".jpg"
        const val ASPECT_RATIO = 0.66666667f
        const val TIP_HIDE_DELAY = 2000L
    }

}
