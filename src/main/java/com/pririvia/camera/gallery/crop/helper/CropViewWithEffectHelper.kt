/*
 * Adds a live effect preview to the crop screen. An effect render from the view model is shown
 * over the crop view, and after a rotate scroll settles, a crop change ends or a focus tap lands,
 * a new effect render is requested from the view model. A rotate scroll, a crop change or a
 * bitmap-ready callback also first captures a fresh cropped preview bitmap and hands it over for
 * re-rendering. The view model's rendered flag is shared by renderAndResetBitmap, refreshPreview
 * and the aspect toggle, so a new request is dropped while one is in progress. For TSE 50 films, a
 * depth panel with a rolling selector is shown and hidden by one ValueAnimator, forward to open
 * and reverse to close, whose end callback flips depthMode.
 */
package com.pririvia.camera.gallery.crop.helper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import app.camera.util.ScreenUtils
import app.thread2.DelayedTasks
import app.kit.base.feature.crop.callback.CropPreviewCallbackApi
import app.kit.base.feature.crop.callback.CropStatusChangeListener
import app.kit.base.feature.crop.gesture.CropGestureListener
import ui.toast.FimoToast
import app.device.AppPreferences
import app.device.animateAlpha
import com.pririvia.camera.common.util.VibrateUtils
import com.pririvia.camera.common.widget.CameraFocusAnimatorView
import com.pririvia.camera.common.widget.FimoTextView
import com.pririvia.camera.gallery.R
import com.pririvia.camera.gallery.crop.model.CropWithEffectViewModel
import com.pririvia.camera.gallery.crop.widget.CropScrollView
import com.pririvia.camera.gallery.crop.widget.TseEffectImportRollingView
import com.pririvia.camera.renderpicture.api.bean.PreRenderBitmapInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.jessyan.autosize.utils.AutoSizeUtils
import java.text.DecimalFormat
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class CropViewWithEffectHelper(
    activity: FragmentActivity,
    mainLayout: ConstraintLayout,
    viewModel: CropWithEffectViewModel
) : CropViewHelper(activity, mainLayout, viewModel) {

    /**
     * The cast holds because the constructor only accepts a CropWithEffectViewModel.
     */
    val effectViewModel: CropWithEffectViewModel get() = viewModel as CropWithEffectViewModel

    val focusView = mainLayout.findViewById<CameraFocusAnimatorView>(R.id.crop_focus)
    val depthButton = mainLayout.findViewById<View>(R.id.tse_depth_btn)
    val depthText = mainLayout.findViewById<FimoTextView>(R.id.tse_depth_txt)
    val depthArrow = mainLayout.findViewById<ImageView>(R.id.tse_depth_arrow)
    val depthWidget = mainLayout.findViewById<Group>(R.id.tse_depth_widget)
    val rollingView = mainLayout.findViewById<TseEffectImportRollingView>(R.id.tse_effect_import_rolling)
    /**
     * previewShown becomes true once an effect bitmap has been displayed; previewing is true while
     * the rotate scroller is being dragged.
     */
    private var previewShown = false
    private var previewing = false

    override fun getOnCropScrollListener(): CropScrollView.CropScrollListener =
        object : CropScrollView.CropScrollListener {
            // A drag hides the effect preview and blocks saving until the scroll settles.
            override fun start() {
                setPreviewing(true)
                saveButton?.isEnabled = false
            }

            override fun onScrolled(scrollValue: Float) {
                // 显示旋转角度的UI
                rotateBlock?.run {
                    // The label is hidden for any angle that rounds to zero, e.g. 0.004 formats as
                    // "0.00" and is hidden, while 0.006 gives "0.01" and is shown.
                    visibility = if ("%.2f".format(scrollValue) == "0.00") View.INVISIBLE else View.VISIBLE
                }

                // 旋转图片
                val delta: Float = viewModel.lastAngle - scrollValue
                viewModel.lastAngle = scrollValue
                // Positive angles get an explicit plus, so 2.5 shows "+2.50°"; negative values
                // carry their own minus sign and zero shows "0.00°".
                rotateText?.text = StringBuilder().apply {
                    if (scrollValue > 0) {
                        append("+")
                    }
                    append(DecimalFormat("0.00").format(scrollValue)).append("°")
                }
                rotateImage(delta)
            }

            override fun onScrollSettled() {
                setPreviewing(false)
                saveButton?.isEnabled = true
                // 渲染
                CoroutineScope(Dispatchers.Main.immediate).launch {
                    renderAndResetBitmap()
                }
            }
        }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)

        try {
            // Each bitmap the returned LiveData emits goes to onBitmapLoaded; an exception while
            // starting the render is reported as a crop error.
            val liveData = effectViewModel.startRender()
            liveData.observe(activity!!) { bitmap ->
                onBitmapLoaded(bitmap)
            }
        } catch (e: Exception) {
            onCropError(e)
        }

        // The depth panel is only set up when a film exists and is flagged as TSE 50.
        effectViewModel.film?.let { film ->
            if (film.isTse50Film) {
                initTseEffect()
            }
        }
    }

    override fun bindListeners() {
        super.bindListeners()
        rotateButton?.setOnClickListener { onRotateClick(it) }
        aspectRatioButton?.setOnClickListener { onToggleClick(it) }
        depthButton?.setOnClickListener { onDepthClick(it) }
        // The touch handler returns false, so the click listener above still receives the tap.
        depthButton?.setOnTouchListener { v, event -> onDepthTouch(v, event) }
        gestureCropImageView?.setStatusChangeListener(object : CropStatusChangeListener {
            override fun onChangeStart() {
                cropView.dismissPreview()
            }

            // A re-render after a crop change only happens once a preview has been shown and no
            // rotate drag is active; during a drag the settle callback renders instead.
            override fun onCompleteChange() {
                if (previewShown && !previewing) {
                    CoroutineScope(Dispatchers.Main.immediate).launch {
                        renderAndResetBitmap()
                    }
                }
            }
        })
        gestureCropImageView?.setCropGestureListener(object : CropGestureListener {
            override fun onCropGesture(x: Float, y: Float) {
                effectViewModel.apply {
                    // Without an overlay the whole gesture is ignored, including the focus
                    // animation.
                    val viewRect: RectF = overlayView?.cropViewRect ?: return
                    // The tap becomes a fraction of the crop rectangle: left 100, width 400 and a
                    // tap at x 300 give offsetX 0.5.
                    offsetX = (x - viewRect.left) / viewRect.width()
                    offsetY = (y - viewRect.top) / viewRect.height()
                    refreshPreview()

                    focusView?.run {
                        // Until the focus view has been measured, this return leaves
                        // onCropGesture, so only the offsets and preview are updated.
                        if (measuredWidth == 0 || measuredHeight == 0) {
                            // 不进动画
                            return
                        }
                        val rotation = viewModel.rotation
                        // At 90 or 270 degrees the focus view itself is rotated, so its on-screen
                        // width and height are swapped.
                        val measuredWidth: Int = if (rotation == 90f || rotation == 270f) {
                            this.measuredHeight
                        } else {
                            this.measuredWidth
                        }
                        val measuredHeight: Int = if (rotation == 90f || rotation == 270f) {
                            this.measuredWidth
                        } else {
                            this.measuredHeight
                        }
                        val leftX = x - measuredWidth.toFloat() / 2
                        val topY = y - measuredHeight.toFloat() / 2

                        // 确保焦点框在裁剪框之内
                        var l = leftX
                        var t = topY
                        // The box is pushed back inside the crop rectangle: bottom 800, height 100
                        // and t 750 give t 700.
                        if (t + measuredHeight > viewRect.bottom) {
                            t = viewRect.bottom - measuredHeight
                        } else if (t < viewRect.top) {
                            t = viewRect.top
                        }
                        if (l + measuredWidth > viewRect.right) {
                            l = viewRect.right - measuredWidth
                        } else if (l < viewRect.left) {
                            l = viewRect.left
                        }
                        var dx = 0f
                        var dy = 0f
                        // Rotating a non-square view about its centre shifts its visible box by
                        // half the side difference, e.g. sides 120 and 80 give 20.
                        if (rotation == 90f || rotation == 270f) {
                            dx = Math.abs(measuredWidth - measuredHeight) / 2f
                            dy = dx
                        }
                        // cropView's position is added so the margins are set relative to the view
                        // that holds both.
                        l = l - dx + cropView.x
                        t = t + dy + cropView.y


                        (focusView.layoutParams as ViewGroup.MarginLayoutParams).also {
                            it.topMargin = t.toInt()
                            it.leftMargin = l.toInt()
                            focusView.layoutParams = it
                        }

                        focusView.startFocusAnimation()
                        VibrateUtils.vibrator.vibrate(VibrateUtils.VibrateType.VibrateTiny)
                    }
                }
            }
        })
    }

    private fun onDepthClick(view: View) {
        // Cancelling the first-launch auto-hide keeps it from later closing a panel the user has
        // toggled.
        pendingHideTask?.also {
            DelayedTasks.getHandler().removeCallbacks(it)
            pendingHideTask = null
        }
        depthAnimator?.run {
            // cancel() also fires onAnimationEnd, which flips depthMode, so a tap during the
            // opening animation leaves depthMode true and reverse() below closes the panel.
            if (isRunning) {
                cancel()
            }
        }
        if (depthMode) {
            depthAnimator?.reverse()
        } else {
            depthAnimator?.start()
        }
    }

    private fun onToggleClick(view: View): Unit {
        // Taps are ignored while a render is in progress.
        if (!effectViewModel.rendered) {
            // 当前预览的图片未完成渲染，禁用切换按钮
            return
        }
        // 切换裁剪效果
        swapOrientation = !swapOrientation
        applyCropWidth(!swapOrientation)
    }

    private fun onRotateClick(view: View) {
        rotateImage(90f)
        // Rotation stays within 0, 90, 180 and 270: 270 plus 90 wraps to 0.
        viewModel.rotation += 90f
        if (viewModel.rotation >= 360) {
            viewModel.rotation = 0f
        }
        // The focus view turns with the image, which is why the tap placement swaps its sides.
        focusView.rotation = viewModel.rotation
    }

    override fun onBitmapReady(bitmap: Bitmap?) {
        // A null bitmap is reported as a crop error; otherwise a fresh preview is captured and
        // rendered after a 50 ms delay.
        if (bitmap == null) {
            onCropError(RuntimeException("bitmap is null!!"))
            return
        }
        CoroutineScope(Dispatchers.Main.immediate).launch {
            delay(50)
            renderAndResetBitmap()
        }
    }

    private var depthMode = false
    /**
     * Returns false so the touch is never consumed; a press starts a fade on the button, label and
     * arrow, and lifting clears it.
     */
    private fun onDepthTouch(view: View, event: MotionEvent) = false.also {
        if (event.action == MotionEvent.ACTION_DOWN) {
            depthButton?.animateAlpha(duration = 100L)
            depthText?.animateAlpha(duration = 100L)
            depthArrow?.animateAlpha(duration = 100L)
        } else if (event.action == MotionEvent.ACTION_UP) {
            depthButton?.clearAnimation()
            depthText?.clearAnimation()
            depthArrow?.clearAnimation()
        }
    }

    private var depthAnimator: ValueAnimator? = null
    private var panelHeight = 0

    /**
     * The animator is built once; when rollingView is null it is still created, but with no
     * duration, pivot or listeners.
     */
    private fun initDepthAnimator() {
        if (depthAnimator != null) {
            return
        }
        depthAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            val view = rollingView ?: return@apply
            // The pivot sits at the screen's horizontal centre and 90% down the panel, so
            // panelHeight must already be set.
            view.pivotX = ScreenUtils.getScreenWidth() / 2f
            view.pivotY = 0.9f * panelHeight.toFloat()
            duration = 300
            interpolator = AccelerateInterpolator()
            addUpdateListener { updateDepthAnimation(it) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    rollingView.isVisible = true
                }

                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    // Ending a reverse run (depthMode true) hides the panel; either way the mode
                    // then flips and the label is refreshed.
                    if (depthMode) {
                        rollingView.isVisible = false
                    }
                    depthMode = !depthMode
                    refreshDepthLabel()
                }
            })
        }
    }

    private fun updateDepthAnimation(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        rollingView.scaleX = value
        rollingView.scaleY = value
        rollingView.alpha = value
        // The other controls fade twice as fast as the panel appears, e.g. value 0.25 gives alpha
        // 0.5.
        aspectRatioButton?.alpha = 1 - 2 * value
        rotateButton?.alpha = 1 - 2 * value
        cropScrollView?.alpha = 1 - 2 * value
        // The arrow points at 180 degrees while closed and 0 while open.
        depthArrow?.rotation = 180f - 180f * value
    }

    private var pendingHideTask: Runnable? = null
    private fun initTseEffect() {
        depthWidget?.isVisible = true
        // Screens with a ratio below 2 get a 212 dp panel, others 251 dp.
        panelHeight = if (ScreenUtils.getScreenRatio() < 2f) {
            AutoSizeUtils.dp2px(activity!!, 212f)
        } else {
            AutoSizeUtils.dp2px(activity!!, 251f)
        }
        rollingView?.layoutParams?.height = panelHeight
        rollingView?.setListener(object : TseEffectImportRollingView.Listener {
            override fun onItemSelected(position: Int) {
                VibrateUtils.vibrator.vibrate(VibrateUtils.VibrateType.VibrateTiny)
                // The selected position is stored directly as the effect id.
                effectViewModel.effectId = position
                refreshPreview()
            }

            override fun onDragStart() {
                pendingHideTask?.also {
                    DelayedTasks.getHandler().removeCallbacks(it)
                    pendingHideTask = null
                }
            }

            override fun onDragEnd() {

            }
        })
        focusView?.waitDuration = 2000L
        focusView?.setFocusResId(R.mipmap.common_camera_tilt_focus)
        initDepthAnimator()
        // The flag is saved first, so only the first launch opens the panel automatically and
        // closes it after 3 seconds.
        if (!AppPreferences.instance.isHasShowTseDepthRolling) {
            AppPreferences.instance.isHasShowTseDepthRolling = true
            pendingHideTask = Runnable { hideDepthHint() }
            DelayedTasks.postDelayed(pendingHideTask, 3000L)
            depthAnimator?.start()
        }
    }

    private fun hideDepthHint() {
        depthAnimator?.reverse()
        pendingHideTask = null
    }

    private fun refreshPreview() {
        // Clearing rendered before the request drops further calls until the flag is set true
        // again.
        if (!effectViewModel.rendered) {
            return
        }
        effectViewModel.rendered = false
        effectViewModel.updateEffectParams()
    }

    companion object {
        fun noop() {

        }
    }


    /**
     * Suspends until the crop view reports either a preview bitmap or an error, which is rethrown
     * here.
     */
    private suspend fun awaitPreviewBitmap(): Bitmap = suspendCoroutine { cont ->
        gestureCropImageView?.cropPreviewImage(CropPreviewCallback((cont)))
    }

    private class CropPreviewCallback(private val cont: Continuation<Bitmap>) : CropPreviewCallbackApi {
        override fun onSuccess(
            preview: Bitmap,
            imageWidth: Int,
            imageHeight: Int,
            angle: Int,
            imageRatio: Int,
            swapOrientation: Boolean
        ) {
            cont.resume(preview)
        }

        override fun onError(t: Throwable) {
            cont.resumeWithException(t)
        }
    }

    private suspend fun renderAndResetBitmap() {
        // Only one render may run at a time; a failed capture restores the flag, while success
        // leaves it false after the new preview is handed over and the effect update is requested.
        if (!effectViewModel.rendered) {
            return
        }
        effectViewModel.rendered = false

        val bitmap = try {
            awaitPreviewBitmap()
        } catch (t: Throwable) {
            effectViewModel.rendered = true
            return
        }
        effectViewModel.setPreRenderBitmaps(arrayListOf(PreRenderBitmapInfo(bitmap)))
        effectViewModel.updateEffectParams()
    }

    private fun setPreviewing(boolean: Boolean) {
        // Starting a preview drag also hides the current effect preview.
        if (boolean) {
            cropView.dismissPreview()
        }
        previewing = boolean
    }

    private fun refreshDepthLabel() {
        // Open depth mode shows the depth label and hides the crop frame; otherwise the label
        // shows "T" plus the roller's value.
        if (depthMode) {
            depthText?.text = activity!!.getString(R.string.gallery_depth)
            overlayView?.setShowCropFrame(false)
        } else {
            depthText?.text = "T" + rollingView?.getT()
            overlayView?.setShowCropFrame(true)
        }
        overlayView?.invalidate()
    }

    private fun onBitmapLoaded(bitmap: Bitmap?) {
        // A null or recycled bitmap ends the screen with a failure toast instead of showing a
        // preview.
        if (null == bitmap || bitmap.isRecycled) {
            FimoToast.showLongResourceIn(activity!!, R.string.gallery_import_img_fail)
            activity!!.finish()
            return
        }
        cropView.showPreview(bitmap)
        previewShown = true
    }
}
