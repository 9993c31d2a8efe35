/*
 * Base finder view for ordinary films. It wires a motion detector to an SVGA focus animation and
 * applies the film to an EffectController, which becomes the presenter. It slides the cover view
 * in and out with two lazily built animators and sizes the take-picture tip from a dp-based finder
 * width. Motion callbacks and asset decoding share isTouchDown, isSvgaReady and
 * isAnimationPending, so an animation requested before decoding finishes starts once it completes.
 * Photo saving only records the last file path and rotation, which getRenderPhotos returns as a
 * single photo; release stops and drops the detector, the animation and both animators.
 */
package app.camera.finder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.widget.TakePicTipView
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Frame
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.yy.android.ofcamerarender.ofcamera.widget.CameraView
import app.camera.util.DeviceUtils
import app.camera.util.FileUtils
import app.camera.util.ScreenUtils
import app.device.AppPreferences
import app.camera.filter.EffectController
import app.camera.filter.MotionDetector
import svga.render.SvgaDrawable
import java.io.File

/**
 * @Description 传统胶片
 */
open class DefaultFinderView(
    pictureLayout: ViewGroup?,
    film: Film?,
    cameraView: CameraView?,
    callback: BaseFilmView.OnFinishedListener) : BaseFilmView(pictureLayout, film, cameraView, callback) {

    /**
     * True while the detector last reported motion, not a screen touch; onMoving sets it, onStill
     * clears it, and each accepted toggle starts or stops the focus animation.
     */
    var isTouchDown = false

    var focusView: SVGAImageView? = pictureLayout?.findViewById(R.id.focus_center)

    /**
     * Set once the SVGA asset is decoded and its drawable installed; release resets it.
     */
    var isSvgaReady = false
    /**
     * Records a start request made before decoding finished; onComplete honours it and onStill
     * cancels it.
     */
    var isAnimationPending = false
    private var focusGesture: MotionDetector? = null

    init {
        // Hidden at first; only showLiveFilter makes it visible, and only when the live filter is
        // enabled.
        focusView?.visibility = View.INVISIBLE
        focusView?.clearsAfterDetached = false
        focusView?.clearsAfterStop = false
        // Without a layout there is no detector, no focus animation and no presenter assignment
        // here.
        if (pictureLayout != null) {
            focusGesture = MotionDetector(pictureLayout.context).apply {
                setListener(object : MotionDetector.MotionListener {
                    override fun onStill() {
                        // Stops only when currently moving, so repeated still reports do nothing.
                        if (isTouchDown) {
                            val currentTime = System.currentTimeMillis()
                            // Debounce shared with onMoving: a toggle within CLICK_INTERVAL_MS of
                            // the last accepted one is dropped, not queued. Example: motion at
                            // 1000 ms starts the animation, a still report at 1150 ms is ignored
                            // (150 ≤ 200), and the animation runs until a still report at 1201 ms
                            // or later.
                            if (currentTime - lastToggleTime <= CLICK_INTERVAL_MS) {
                                return
                            }
                            lastToggleTime = System.currentTimeMillis()
                            isTouchDown = false
                            // Clearing the pending flag keeps a decode that finishes later from
                            // starting an animation for motion that has already stopped.
                            isAnimationPending = false
                            focusView?.stopAnimation(false)
                        }
                    }

                    override fun onMoving() {
                        if (!isTouchDown) {
                            val currentTime = System.currentTimeMillis()
                            if (currentTime - lastToggleTime <= CLICK_INTERVAL_MS) {
                                return
                            }
                            lastToggleTime = System.currentTimeMillis()
                            isTouchDown = true
                            // If the asset is not decoded yet, only remember the request;
                            // onComplete starts it.
                            if (isSvgaReady) {
                                focusView?.startAnimation()
                                isAnimationPending = false
                            } else {
                                isAnimationPending = true
                            }
                        }
                    }
                })
            }
            // The animation is decoded only when getTotalMemory reaches the threshold; otherwise
            // isSvgaReady stays false, so motion only sets isAnimationPending and nothing plays.
            if (DeviceUtils.getTotalMemory() >= MIN_FOCUS_ANIM_DEVICE_LEVEL) {
                val parser = SVGAParser(pictureLayout.context.applicationContext)
                parser.decodeFromAssets(FOCUS_ANIMATION_PATH, object : SVGAParser.ParseCompletion {
                    // A decode error has the same effect as skipping the load.
                    override fun onError() {}

                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        focusView?.setImageDrawable(SvgaDrawable(videoItem))
                        isSvgaReady = true
                        if (isAnimationPending) {
                            focusView?.startAnimation()
                            isAnimationPending = false
                        }
                    }
                })
            }
            // The film is applied to the controller before it is published as presenter.
            val filmPresenter = EffectController(cameraView)
            filmPresenter.applyFilm(film)
            presenter = filmPresenter
        }
    }

    override fun getFinderWidth(): Int =
        ScreenUtils.dpToPx(271.5f)

    /**
     * Height is width divided by 2/3, that is 1.5 times the width; for example, a width of 543 px
     * gives 814 px after truncation.
     */
    override fun getFinderHeight(): Int =
        (getFinderWidth() / FOCUS_ASPECT_RATIO).toInt()

    override fun adjustMargins(params: ViewGroup.MarginLayoutParams) {
        params.setMargins(0, 0, 0, 0)
    }

    override fun supportsFocusTip(): Boolean = true

    /**
     * Only deletes any existing file at the path resolvePhotoPath builds inside the given
     * directory; nothing is written here.
     */
    override fun savePhoto(file: File) {
        val photoPath = resolvePhotoPath(file)
        val srcTmp = File(photoPath)
        if (srcTmp.exists()) {
            FileUtils.deleteSafely(srcTmp)
        }
    }

    override fun updateFrame(frame: Frame) {
        this.frame = frame
    }

    override fun canTakePhoto(): Boolean = true

    /**
     * After the base hide, the cover view is removed from layout; onPrepare makes it visible
     * again.
     */
    override fun hideFocusView() {
        super.hideFocusView()
        coverView?.visibility = View.GONE
    }

    /**
     * Posted to the tip view's queue, so the params change runs later on the UI thread rather than
     * inline.
     */
    override fun controlTakePicView(isButtonTipShow: Boolean) {
        tipView?.let { view ->
            view.post {
                applyTipLayout(this, isButtonTipShow, view)
            }
        }
    }

    /**
     * Stopping the detector ends motion callbacks, so the animation state stays as it is until
     * showLiveFilter starts the detector again.
     */
    override fun pauseFocus() {
        super.pauseFocus()
        focusView?.visibility = View.GONE
        focusGesture?.stop()
    }

    /**
     * With the live filter enabled, the focus view is shown and the detector is started whatever
     * the camera facing.
     */
    override fun showLiveFilter(config: HashMap<String, String>?) {
        if (isLiveFilterEnabled()) {
            focusView?.visibility = View.VISIBLE
            focusGesture?.start()
        }
        // The base filter runs only when enabled and the stored facing is not "FRONT"; in every
        // other case, including each call while disabled, the config is ignored and the
        // presenter's effect is turned off.
        if (isLiveFilterEnabled() && AppPreferences.instance.cameraFacing != "FRONT") {
            super.showLiveFilter(config)
        } else {
            presenter?.disableEffect()
        }
    }

    override fun supportsRotation(): Boolean = true

    override fun supportsFrame(): Boolean = true

    @SuppressLint("ObjectAnimatorBinding")
    override fun animateFocusIn() {
        // Does nothing unless both coverLayout and coverView exist.
        coverLayout?.let { view ->
            coverView?.let { infoView ->
                if (showAnimator == null) {
                    // Built once, so the start offset is the cover layout's height at first use; a
                    // later height change is picked up only after release clears the animator.
                    showAnimator = ObjectAnimator.ofFloat(infoView, "translationY", view.height.toFloat(), 0f)
                }
                // Cancels a running slide-out so two animators do not drive translationY at once;
                // on Android, cancelling a running animator also calls its end listener, which
                // reports onFinished(0).
                hideAnimator?.cancel()
                startAnim(showAnimator)
            }
        }
    }

    override fun onPrepare() {
        coverView?.visibility = View.VISIBLE
    }

    override fun reset() {
        // 什么都不做
    }

    /**
     * The base release runs first. Then the animation is stopped with its frames cleared, the
     * detector is released and dropped, and both animators are cancelled and nulled so later focus
     * calls rebuild them.
     */
    override fun release() {
        super.release()
        focusView?.stopAnimation(true)
        focusGesture?.release()
        focusGesture = null
        isSvgaReady = false
        cancelAnimator(showAnimator)
        showAnimator = null
        cancelAnimator(hideAnimator)
        hideAnimator = null
    }

    /**
     * Properties from here down are declared after the init block, so their initializers run after
     * it and would overwrite anything init assigned to them.
     */
    var photoPath: String = ""
    var rotation: Int = 0
    var frame: Frame = Frame.FRAME_135
    var showAnimator: ObjectAnimator? = null
    var hideAnimator: ObjectAnimator? = null

    /**
     * For example, directory cache/shot resolves to cache/shot/FIMO_Camera.jpg.
     */
    override fun resolvePhotoPath(file: File): String {
        return file.absolutePath + File.separator + PHOTO_FILE_NAME
    }

    /**
     * Keeps only the latest file and rotation for getRenderPhotos, with a second call overwriting
     * the first, and always reports success.
     */
    override fun savePhotoInfo(file: File, size: Int, rotation: Int): Boolean {
        this.photoPath = file.absolutePath
        this.rotation = rotation
        return true
    }

    /**
     * Builds a fresh one-element list on each call; before savePhotoInfo runs, it carries the
     * initial path and rotation 0.
     */
    override fun getRenderPhotos(): ArrayList<RenderOrgPhoto> {
        val photos = ArrayList<RenderOrgPhoto>()
        photos.add(RenderOrgPhoto(photoPath, rotation))
        return photos
    }

    /**
     * Time in ms of the last accepted motion toggle, read and written by both detector callbacks.
     */
    var lastToggleTime = 0L

    @SuppressLint("ObjectAnimatorBinding")
    override fun animateFocusOut(animate: Boolean) {
        coverLayout?.let { view ->
            coverView?.let { infoView ->
                if (hideAnimator == null) {
                    // Mirror of animateFocusIn: slides the cover from 0 down by the layout height,
                    // which is fixed at first build.
                    hideAnimator = ObjectAnimator.ofFloat(infoView, "translationY", 0f, view.height.toFloat())
                    hideAnimator?.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            // Fires when the slide-out ends or when a running slide-out is
                            // cancelled, reporting 0 to the callback.
                            callback?.onFinished(0)
                        }
                    })
                }
                showAnimator?.cancel()
                startAnim(hideAnimator)
            }
        }
    }

    companion object {
        // 设备等级达到该值才加载对焦动画
        const val MIN_FOCUS_ANIM_DEVICE_LEVEL = 4
        const val PHOTO_FILE_NAME = "FIMO_Camera.jpg"
        /**
         * Minimum gap in ms between two accepted motion toggles.
         */
        const val CLICK_INTERVAL_MS = 200
        /**
         * Width over height of the finder, used by getFinderHeight.
         */
        const val FOCUS_ASPECT_RATIO = 2f / 3f
        const val FOCUS_ANIMATION_PATH = "svga/cameraFocus.svga"

        /**
         * Sizes the tip view to the whole finder, or with square set to a vertically centred
         * square inset on both sides. Example, if dpToPx(9.5f) gives 19 and the finder is 543 ×
         * 814: width becomes 505, marginY is (814 − 505) / 2 = 154, and height is 505.
         */
        fun applyTipLayout(holder: DefaultFinderView, square: Boolean, tipView: TakePicTipView) {
            var width = holder.getFinderWidth()
            var height = holder.getFinderHeight()
            var marginY = 0
            if (square) {
                width -= ScreenUtils.dpToPx(9.5f) * 2
                marginY = (height - width) / 2
                height = width
            }
            // Reusing existing ConstraintLayout params keeps their constraints, and only size and
            // margins are overwritten; params of any other type, or none, are replaced.
            val params = tipView.layoutParams as? ConstraintLayout.LayoutParams
                ?: ConstraintLayout.LayoutParams(width, height)
            params.height = height
            params.width = width
            params.setMargins(0, marginY, 0, 0)
            tipView.layoutParams = params
        }
    }
}
