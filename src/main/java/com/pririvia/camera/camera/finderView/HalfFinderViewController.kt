/*
 * Drives a finder split into a top and a bottom half, each with a container, a cover cap image and
 * an image view for the shot taken in that half. Shots fill the top half first and then the bottom
 * one. The type getter picks the current half from which Photo slots are filled, and onPrepare,
 * the focus hooks and reset lay out the camera preview and tip view for that half. Cap animators
 * are built lazily: enter animators in one-shot global layout listeners once a container has a
 * size, and slide animators on demand. Focus-in closes the current half's cap with its enter
 * animator, and focus-out opens it with its slide animator, whose end reports 0 or 1 through
 * callback.
 */
package com.pririvia.camera.camera.finderView

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.camera.finder.BaseFilmView
import app.camera.util2.DarkModeUtils
import app.image.ImageLoaderFactory
import app.camera.util.ScreenUtils
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.camera.R
import com.pririvia.camera.camera.widget.TakePicTipView
import com.pririvia.camera.data.api.bean.Film
import com.pririvia.camera.data.api.bean.Frame
import com.pririvia.camera.renderpicture.api.bean.RenderOrgPhoto
import com.yy.android.ofcamerarender.ofcamera.widget.CameraView
import java.io.File

class HalfFinderViewController(
    finderView: ViewGroup?,
    film: Film?,
    cameraView: CameraView?,
    onFinishedListener: BaseFilmView.OnFinishedListener
) : BaseFilmView(finderView, film, cameraView, onFinishedListener) {

    enum class Type {
        TOP, BOTTOM
    }

    companion object {
        /**
         * Width-to-height ratio of the finder. getFinderHeight divides the width by it, so a 400
         * px wide finder is 300 px tall.
         */
        const val ASPECT_RATIO = 1.3333334f
        const val MARGIN_DP = 8f
        /**
         * Used both to name each shot in resolvePhotoPath and to pick which files savePhoto
         * deletes, so the two uses must stay in step.
         */
        const val FILE_PREFIX = "FIMO_HALF_"
        const val FILE_EXTENSION = ".jpg"
    }

    private var topContainer: ConstraintLayout? = null
    private var topCoverCap: ImageView? = null
    private var bottomContainer: ConstraintLayout? = null
    private var bottomCoverCap: ImageView? = null
    private var xpanZoomLayout: FrameLayout? = null
    private var zoomLayout: FrameLayout? = null
    private var evGroup: ConstraintLayout? = null
    private var topImage: ImageView? = null
    private var bottomImage: ImageView? = null
    /**
     * Plays top enter and bottom enter together, then top slide. ResetAnimationListener builds it
     * once, and later resets reuse it.
     */
    private var animatorSet: AnimatorSet? = null

    /**
     * Enter animators move a cap onto its container, from minus the height (top) or plus the
     * height (bottom) to 0. They stay null until the layout listeners have seen a sized container.
     */
    private var topEnterAnimator: ObjectAnimator? = null
    /**
     * Slide animators move a cap off again, the top one upward and the bottom one downward. On end
     * they report 0 (top) or 1 (bottom) to callback.
     */
    private var topSlideAnimator: ObjectAnimator? = null
    private var bottomEnterAnimator: ObjectAnimator? = null
    private var bottomSlideAnimator: ObjectAnimator? = null

    private val topPhoto = Photo()
    private val bottomPhoto = Photo()

    /**
     * Tip view top margins. The top one is MARGIN_DP in pixels. The bottom one is the top
     * container's height plus two margins; it is measured after the first layout and is 0 until
     * then.
     */
    private var topMarginPx = 0
    private var bottomMarginPx = 0

    // The half the next shot goes to; while the top half is empty the bottom one is cleared too
    private val type: Type
        get() = if (topPhoto.isEmpty()) {
            bottomPhoto.clear()
            Type.TOP
        } else if (bottomPhoto.isEmpty()) {
            Type.BOTTOM
        } else {
            Type.TOP
        }

    /**
     * One half's shot. An empty path marks the slot free. showAngle rotates the preview (applied
     * negated), and renderAngle goes to getRenderPhotos.
     */
    data class Photo(
        var path: String = "",
        var showAngle: Int = 0,
        var renderAngle: Int = 0
    ) {
        fun isEmpty(): Boolean = path.isEmpty()

        fun clear() {
            path = ""
            showAngle = 0
            renderAngle = 0
        }
    }

    /**
     * Any id not found leaves its field null. Later uses check for null, so work on a missing view
     * is skipped.
     */
    init {
        topContainer = finderView?.findViewById(R.id.top_half_container)
        topCoverCap = finderView?.findViewById(R.id.top_half_cover_cap)
        topImage = finderView?.findViewById(R.id.top_half_image)
        bottomContainer = finderView?.findViewById(R.id.bottom_half_container)
        bottomCoverCap = finderView?.findViewById(R.id.bottom_half_cover_cap)
        bottomImage = finderView?.findViewById(R.id.bottom_half_image)
        xpanZoomLayout = finderView?.findViewById(R.id.camera_xpan_zoom)
        zoomLayout = finderView?.findViewById(R.id.camera_zoom)
        evGroup = finderView?.findViewById(R.id.ev_group)
        topMarginPx = ScreenUtils.dpToPx(MARGIN_DP)

        val c = topContainer
        // Posted so the container has been laid out and its height is real when bottomMarginPx is
        // computed.
        c?.post { measureBottomMargin(this, c) }

        // Queues the listeners that build both enter animators once the containers have a size.
        observeTopLayout()
        observeBottomLayout()
    }

    override fun getFinderWidth(): Int {
        return ScreenUtils.dpToPx(255.5f)
    }

    override fun getFinderHeight(): Int {
        return (getFinderWidth() / ASPECT_RATIO).toInt()
    }

    /**
     * Only the top margin is set; other margins keep what the caller passed in.
     */
    override fun adjustMargins(layoutParams: ViewGroup.MarginLayoutParams) {
        layoutParams.topMargin = ScreenUtils.dpToPx(MARGIN_DP)
    }

    /**
     * Swaps the usual finder chrome (cover, zoom, exposure group) for the two half containers,
     * then lays out for the half the next shot goes to.
     */
    override fun onPrepare() {
        coverView?.visibility = View.GONE
        zoomLayout?.visibility = View.INVISIBLE
        xpanZoomLayout?.visibility = View.INVISIBLE
        evGroup?.visibility = View.GONE
        topContainer?.visibility = View.VISIBLE
        bottomContainer?.visibility = View.VISIBLE

        topCoverCap?.setImageResource(
            if (DarkModeUtils.enabled) R.mipmap.camera_cap_half else R.mipmap.camera_cap_half_white
        )
        bottomCoverCap?.setImageResource(
            if (DarkModeUtils.enabled) R.mipmap.camera_cap_half else R.mipmap.camera_cap_half_white
        )

        // Reading type may clear the bottom slot, so it is read once and reused below.
        val type = this.type
        applyTypeLayout(type)

        when (type) {
            Type.TOP -> {
                topCoverCap?.visibility = View.VISIBLE
                bottomCoverCap?.visibility = View.VISIBLE
            }
            Type.BOTTOM -> {
                topCoverCap?.visibility = View.VISIBLE
                // Once the top shot exists, its cap is moved down by the container's height after
                // layout. Both caps stay visible in either case.
                topContainer?.post { alignTopCover(this) }
                bottomCoverCap?.visibility = View.VISIBLE
            }
        }

        refreshImages()
    }

    override fun animateFocusIn() {
        playAnimation()
    }

    /**
     * Registers the current half's enter listener if that animator is missing; the animator only
     * appears after a later layout pass. It then cancels any running slide so the two don't both
     * drive translationY, and starts the enter.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun playAnimation() {
        val type = this.type
        val slideAnimator: ObjectAnimator?
        val enterAnimator: ObjectAnimator?

        when (type) {
            Type.TOP -> {
                observeTopLayout()
                slideAnimator = topSlideAnimator
                enterAnimator = topEnterAnimator
            }
            Type.BOTTOM -> {
                observeBottomLayout()
                slideAnimator = bottomSlideAnimator
                enterAnimator = bottomEnterAnimator
            }
        }

        slideAnimator?.cancel()
        startAnim(enterAnimator)
    }

    /**
     * The restart flag is ignored; the current cap always slides open.
     */
    override fun animateFocusOut(restart: Boolean) {
        restartAnimation()
    }

    /**
     * Empties both halves and plays the opening sequence: both caps enter together, then the top
     * cap slides away, leaving the top half open for the first shot.
     */
    override fun reset() {
        topEnterAnimator?.cancel()
        prepareTopSlide()
        observeTopLayout()

        bottomSlideAnimator?.cancel()
        observeBottomLayout()

        resetPhotos()
        // Both slots are empty here, so type is TOP.
        applyTypeLayout(type)

        // One-shot listener. When the top cap has closed it refreshes the images, which hides both
        // now-empty image views, and then removes itself.
        topEnterAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                refreshImages()
                topEnterAnimator?.removeListener(this)
            }
        })

        // The set is built on first need, once the top container is laid out; later resets replay
        // the cached set.
        animatorSet?.let {
            startAnim(it, 600)
        } ?: topContainer?.viewTreeObserver?.addOnGlobalLayoutListener(
            ResetAnimationListener(topContainer!!, this)
        )
    }

    private fun resetPhotos() {
        topPhoto.clear()
        bottomPhoto.clear()
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun observeTopLayout() {
        // Skipped when the animator exists. Otherwise it waits for layout, because the height is 0
        // before then.
        if (topEnterAnimator != null) return

        val container = topContainer
        container?.viewTreeObserver?.addOnGlobalLayoutListener(
            TopEnterListener(container, this)
        )
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun prepareTopSlide() {
        if (topSlideAnimator != null) return

        // If the container is gone, no animator is made and later slides on this half do nothing.
        // The height is taken at call time, so a call before layout makes no animator yet.
        val height = topContainer?.height?.takeIf { it > 0 }?.toFloat() ?: return
        topSlideAnimator = ObjectAnimator.ofFloat(
            topCoverCap,
            "translationY",
            0f,
            -height
        ).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    callback?.onFinished(0)
                }
            })
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun observeBottomLayout() {
        if (bottomEnterAnimator != null) return

        val container = bottomContainer
        container?.viewTreeObserver?.addOnGlobalLayoutListener(
            BottomEnterListener(container, this)
        )
    }

    @SuppressLint("ObjectAnimatorBinding")
    private fun prepareBottomSlide() {
        if (bottomSlideAnimator != null) return

        val height = bottomContainer?.height?.toFloat() ?: return
        bottomSlideAnimator = ObjectAnimator.ofFloat(
            bottomCoverCap,
            "translationY",
            0f,
            height
        ).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    // 1 tells callback the bottom half finished; the top half reports 0.
                    callback?.onFinished(1)
                }
            })
        }
    }

    /**
     * Re-lays out for the current half and shows the stored shots. It then cancels that half's
     * enter and runs its slide, which starts from translationY 0 and moves the cap off the
     * container.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun restartAnimation() {
        val type = this.type
        applyTypeLayout(type)
        refreshImages()

        val slideAnimator: ObjectAnimator?
        val enterAnimator: ObjectAnimator?

        when (type) {
            Type.TOP -> {
                prepareTopSlide()
                slideAnimator = topSlideAnimator
                enterAnimator = topEnterAnimator
            }
            Type.BOTTOM -> {
                prepareBottomSlide()
                slideAnimator = bottomSlideAnimator
                enterAnimator = bottomEnterAnimator
            }
        }

        enterAnimator?.cancel()
        startAnim(slideAnimator)
    }

    /**
     * Both steps are posted so they run after pending layout. The camera bias and the tip margin
     * both follow type.
     */
    private fun applyTypeLayout(type: Type) {
        cameraView?.post { applyCameraBias(this, type) }
        tipView?.post { applyTopMargin(this, type) }
    }

    /**
     * Each image view is hidden first and shown only if its slot holds a path, so clearing a slot
     * and calling this blanks the view.
     */
    private fun refreshImages() {
        topImage?.visibility = View.GONE
        if (!topPhoto.isEmpty()) {
            topImage?.let { imageView ->
                imageView.visibility = View.VISIBLE
                ImageLoaderFactory.forView(imageView)
                    .setUrl(topPhoto.path)
                    .rotate(-topPhoto.showAngle.toFloat())
                    .into(imageView)
            }
        }

        bottomImage?.visibility = View.GONE
        if (!bottomPhoto.isEmpty()) {
            bottomImage?.let { imageView ->
                imageView.visibility = View.VISIBLE
                ImageLoaderFactory.forView(imageView)
                    .setUrl(bottomPhoto.path)
                    .rotate(-bottomPhoto.showAngle.toFloat())
                    .into(imageView)
            }
        }
    }

    override fun resolvePhotoPath(dir: File): String {
        // The name is the prefix plus the current time in milliseconds, e.g.
        // FIMO_HALF_<millis>.jpg inside dir.
        val name = FILE_PREFIX + System.currentTimeMillis() + FILE_EXTENSION
        return dir.absolutePath + File.separator + name
    }

    /**
     * Fills the first empty slot, top before bottom. With empty slots, the first call fills top
     * and returns false, and the second fills bottom and returns true. With both slots full it
     * stores nothing and still returns true.
     */
    override fun savePhotoInfo(photoFile: File, showAngle: Int, renderAngle: Int): Boolean {
        val saved = if (topPhoto.isEmpty()) {
            topPhoto.path = photoFile.absolutePath
            topPhoto.showAngle = showAngle
            topPhoto.renderAngle = renderAngle
            false
        } else {
            if (bottomPhoto.isEmpty()) {
                bottomPhoto.path = photoFile.absolutePath
                bottomPhoto.showAngle = showAngle
                bottomPhoto.renderAngle = renderAngle
            }
            true
        }

        LogUtils.i("$photoFile $showAngle $renderAngle")
        refreshImages()
        return saved
    }

    /**
     * The focus tip shows once the top shot exists, rotation only before it, and the frame only
     * after the bottom shot. canTakePhoto is always false, and frames are ignored.
     */
    override fun supportsFocusTip(): Boolean = !topPhoto.isEmpty()
    override fun supportsRotation(): Boolean = topPhoto.isEmpty()
    override fun supportsFrame(): Boolean = !bottomPhoto.isEmpty()
    override fun canTakePhoto(): Boolean = false
    override fun updateFrame(frame: Frame) {}

    /**
     * isShow is ignored; the tip view is resized to the finder on the next frame.
     */
    override fun controlTakePicView(isShow: Boolean) {
        val view = tipView
        if (view != null) {
            view.post { layoutTipView(this, view) }
        }
    }

    /**
     * Always two entries, top then bottom. An empty slot gives an empty path and angle 0.
     */
    override fun getRenderPhotos(): ArrayList<RenderOrgPhoto> {
        return arrayListOf(
            RenderOrgPhoto(topPhoto.path, topPhoto.renderAngle),
            RenderOrgPhoto(bottomPhoto.path, bottomPhoto.renderAngle)
        )
    }

    /**
     * Deletes every file in filmDir whose name starts with FILE_PREFIX, not only the two shots
     * held now, then empties both slots. A missing dir leaves the slots untouched.
     */
    override fun savePhoto(filmDir: File) {
        if (!filmDir.exists()) return

        filmDir.listFiles()?.forEach { file ->
            if (file?.exists() == true && file.name.startsWith(FILE_PREFIX)) {
                file.delete()
            }
        }

        resetPhotos()
    }

    /**
     * Drops the view references and stops all four animators; the set also has its own listeners
     * removed.
     */
    override fun release() {
        super.release()
        topContainer = null
        topCoverCap = null
        topImage = null
        bottomContainer = null
        bottomCoverCap = null
        bottomImage = null
        xpanZoomLayout = null
        zoomLayout = null
        evGroup = null

        cancelAnimator(topSlideAnimator)
        topSlideAnimator = null
        cancelAnimator(topEnterAnimator)
        topEnterAnimator = null
        cancelAnimator(bottomSlideAnimator)
        bottomSlideAnimator = null
        cancelAnimator(bottomEnterAnimator)
        bottomEnterAnimator = null
        animatorSet?.cancel()
        animatorSet?.removeAllListeners()
        animatorSet = null
    }

    /**
     * Undoes onPrepare: hides both halves with their caps and images, brings back the usual cover
     * and exposure group, and sets the camera bias back to 0.5, undoing applyCameraBias.
     */
    override fun hideFocusView() {
        super.hideFocusView()

        topContainer?.visibility = View.GONE
        topCoverCap?.visibility = View.GONE
        topImage?.visibility = View.GONE

        bottomContainer?.visibility = View.GONE
        bottomCoverCap?.visibility = View.GONE
        bottomImage?.visibility = View.GONE

        coverView?.visibility = View.VISIBLE
        evGroup?.visibility = View.VISIBLE

        // reset camera bias
        val constraints = ConstraintSet().apply {
            clone(coverLayout)
            setVerticalBias(R.id.cameraView, 0.5f)
        }
        constraints.applyTo(coverLayout)
    }

    /**
     * Runs on each layout pass until the container has a nonzero size. It then builds the top
     * enter animator from the container's height and removes itself, so each listener acts at most
     * once.
     */
    private class TopEnterListener(
        private val view: View,
        private val controller: HalfFinderViewController
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                val constraintLayout = view as ConstraintLayout
                controller.topEnterAnimator = ObjectAnimator.ofFloat(
                    controller.topCoverCap,
                    "translationY",
                    -constraintLayout.height.toFloat(),
                    0f
                )
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    }

    /**
     * Same as TopEnterListener, but for the bottom cap, which enters from below (positive height).
     */
    private class BottomEnterListener(
        private val view: View,
        private val controller: HalfFinderViewController
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                val constraintLayout = view as ConstraintLayout
                controller.bottomEnterAnimator = ObjectAnimator.ofFloat(
                    controller.bottomCoverCap,
                    "translationY",
                    constraintLayout.height.toFloat(),
                    0f
                )
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    }

    /**
     * Builds the reset sequence after layout, so prepareTopSlide can read a real height. Top and
     * bottom enter play together, and top slide follows top enter.
     */
    private class ResetAnimationListener(
        private val view: View,
        private val controller: HalfFinderViewController
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                controller.prepareTopSlide()
                val asp = AnimatorSet()
                asp.play(controller.topSlideAnimator).after(controller.topEnterAnimator)
                asp.play(controller.topEnterAnimator).with(controller.bottomEnterAnimator)
                controller.animatorSet = asp
                controller.startAnim(controller.animatorSet, 600)
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        }
    }

    /**
     * Example: a 300 px container with 8 dp at 24 px gives 300 + 48 = 348 px.
     */
    private fun measureBottomMargin(controller: HalfFinderViewController, container: ConstraintLayout) {
        val totalHeight = container.height + ScreenUtils.dpToPx(MARGIN_DP) * 2
        controller.bottomMarginPx = totalHeight
    }

    /**
     * Bias 0 pins the preview to the top of coverLayout, and 0.97 moves it nearly to the bottom.
     */
    private fun applyCameraBias(controller: HalfFinderViewController, type: HalfFinderViewController.Type) {
        val constraints = ConstraintSet().apply {
            clone(controller.coverLayout)
            setVerticalBias(R.id.cameraView, if (type == HalfFinderViewController.Type.BOTTOM) 0.97f else 0f)
        }
        constraints.applyTo(controller.coverLayout)
    }

    /**
     * Returns unchanged if tipView is gone or its params are not ConstraintLayout params.
     * Reassigning layoutParams makes the new margin take effect.
     */
    private fun applyTopMargin(controller: HalfFinderViewController, type: HalfFinderViewController.Type) {
        val view = controller.tipView ?: return
        val margin = view.layoutParams
        if (margin !is ConstraintLayout.LayoutParams) return

        val topMargin = when (type) {
            HalfFinderViewController.Type.TOP -> controller.topMarginPx
            HalfFinderViewController.Type.BOTTOM -> controller.bottomMarginPx
        }
        margin.topMargin = topMargin
        controller.tipView?.layoutParams = margin
    }

    /**
     * Reuses ConstraintLayout params when present, otherwise makes new ones at the finder size,
     * then applies adjustMargins.
     */
    private fun layoutTipView(controller: HalfFinderViewController, view: TakePicTipView) {
        val width = controller.getFinderWidth()
        val height = controller.getFinderHeight()

        val layoutParams = view.layoutParams
        val margin = layoutParams as? ConstraintLayout.LayoutParams
        val params = margin ?: ConstraintLayout.LayoutParams(width, height)
        if (margin != null) {
            margin.width = width
            margin.height = height
        }
        controller.adjustMargins(params)
        view.layoutParams = params
    }

    /**
     * Moves the top cap down by its container's height, or by 0 if the container is gone.
     */
    private fun alignTopCover(controller: HalfFinderViewController) {
        controller.topCoverCap?.translationY = controller.topContainer?.height?.toFloat() ?: 0f
    }
}
