/*
 * Drives a crop screen where one source image can be previewed through color-filter renderings
 * before it is cropped. handleIntent reads the input and output URIs and loads the source. Picking
 * a color renders the source with that color's tag, caches the file per color, and swaps it into
 * the crop view behind a fading mask. A toggle animator shows or hides the color panel by fading
 * the rotate, ratio and scroll controls, and updateColorLabel keeps the label and crop frame in
 * step. Saving reloads the original input before the base crop runs, and rendered temp files are
 * deleted on release.
 */
package com.pririvia.camera.gallery.crop.helper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.RadioGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.camera.util.ScreenUtils
import app.thread2.DelayedTasks
import app.device.AppPreferences
import app.device.animateAlpha
import app.kit.base.feature.crop.gesture.CropGestureListener
import app.kit.base.feature.crop.callback.CropStatusChangeListener
import crop.launch.CropHelper
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.widget.FimoTextView
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.gallery.R
import com.pririvia.camera.gallery.common.CropRenderUtils
import com.pririvia.camera.gallery.crop.bean.FilterColor
import com.pririvia.camera.gallery.crop.model.CropColorFilterViewModel
import com.pririvia.camera.gallery.crop.widget.CropScrollView
import com.pririvia.camera.gallery.crop.widget.FilterColorSelectView
import java.io.File
import java.text.DecimalFormat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import me.jessyan.autosize.utils.AutoSizeUtils

class CropColorFilterPreviewHelper(activity: FragmentActivity?, mainLayout: ConstraintLayout, viewModel: CropColorFilterViewModel)
    : CropViewHelper(activity, mainLayout, viewModel) {

    /**
     * The constructor always receives a CropColorFilterViewModel, so this cast holds for the base
     * class's viewModel.
     */
    private fun getColorViewModel(): CropColorFilterViewModel = viewModel as CropColorFilterViewModel

    /**
     * Cache of rendered files keyed by color, so reselecting a color reuses its file instead of
     * rendering again.
     */
    private val renderedPaths = HashMap<FilterColor, String>()
    val depthButton: View? = mainLayout.findViewById(R.id.tse_depth_btn)
    val depthText: FimoTextView? = mainLayout.findViewById(R.id.tse_depth_txt)
    val depthArrow: ImageView? = mainLayout.findViewById(R.id.tse_depth_arrow)
    private val colorSelectView: FilterColorSelectView = mainLayout.findViewById(R.id.colorSelectView)
    private val colorSelectTopView: View = mainLayout.findViewById(R.id.colorSelectTopView)
    private val alphaMaskView: View = mainLayout.findViewById(R.id.cropAlphaMaskView)

    private var previewAnimator: ValueAnimator? = null
    private var selectedColor = FilterColor.RED
    /**
     * Every rendered file path is recorded here so release can delete it.
     */
    private val tempFiles = HashSet<String>()
    private var hintPending: Boolean = false
    private var hideHintTask: Runnable? = null
    private var isBusy: Boolean = false

    private var inputUri: Uri? = null
    private var outputUri: Uri? = null
    private var isScrolling: Boolean = false
    private var colorsVisible: Boolean = false
    private var toggleAnimator: ValueAnimator? = null
    /**
     * Set by showPreviewHint from the screen ratio.
     */
    private var panelHeightPx: Int = 0

    class NoOpCropGestureListener : CropGestureListener {
        override fun onCropGesture(x: Float, y: Float) {
        }
    }

    override fun getOnCropScrollListener(): CropScrollView.CropScrollListener {
        return object : CropScrollView.CropScrollListener {
            override fun start() {
                isScrolling = true
                saveButton?.isEnabled = false
            }

            /**
             * The view is rotated by the change since the last callback, not the absolute angle.
             * For example, with lastAngle 10 and angle 12.5, the delta is -2.5 and the label reads
             * "+12.50°".
             */
            override fun onScrolled(angle: Float) {
                rotateBlock?.apply {
                    val angelValue = String.format("%.2f", angle)
                    // Hides the rotate block while the angle rounds to zero at two decimals, so
                    // 0.004 counts as unrotated.
                    visibility = if (angelValue == "0.00") View.INVISIBLE else View.VISIBLE
                }
                val deltaAngle = viewModel.lastAngle - angle
                viewModel.lastAngle = angle
                val myAngle = DecimalFormat("0.00").format(angle)
                rotateText?.text = StringBuilder().apply {
                    if (angle > 0) append("+")
                    append(myAngle).append("°")
                }.toString()
                rotateImage(deltaAngle)
            }

            override fun onScrollSettled() {
                isScrolling = false
                saveButton?.isEnabled = true
                CoroutineScope(Dispatchers.Main.immediate).launch {
                }
            }
        }
    }

    /**
     * Both the input list and the output URI must be present, otherwise onCropError is called.
     * Only the first input URI is used.
     */
    override fun handleIntent(intent: Intent) {
        val cropSize = CropHelper.getCropSize(viewModel.film)
        // Caps the loaded image at a square of the film's crop size.
        gestureCropImageView?.setMaxSize(cropSize, cropSize)

        val parcelableArrayListExtra: ArrayList<Uri>? =
            intent.getParcelableArrayListExtra<Uri>("com.pririvia.camera.input.ArrayList")
        val parcelableExtra: Uri? = intent.getParcelableExtra("com.pririvia.camera.crop.OutputUri")

        inputUri = parcelableArrayListExtra?.firstOrNull()
        outputUri = parcelableExtra

        if (parcelableArrayListExtra != null && parcelableArrayListExtra.isNotEmpty() && parcelableExtra != null) {
            try {
                val inUri: Uri = parcelableArrayListExtra[0]
                gestureCropImageView!!.setImageUri(inUri, parcelableExtra)
            } catch (e: Exception) {
                onCropError(e)
            }
        } else
            onCropError(NullPointerException("兄弟，输入和输出路径都得指定才行"))

        // Red is the starting filter color, matching the default selectedColor.
        getColorViewModel().setFilterColor(FilterColor.RED)

        // The color panel, its hint and the toggle animator are set up only for films where
        // isPrism100 is true.
        getColorViewModel().film?.apply {
            if (isPrism100) {
                showPreviewHint()
                updateColorLabel()
            }
        }

        colorSelectView.setSelectedViewByColor(selectedColor)
    }

    override fun bindListeners() {
        super.bindListeners()
        rotateButton?.setOnClickListener { onRotateClick(it) }
        aspectRatioButton?.setOnClickListener { onDepthClick(it) }
        // The touch handler returns false, so the click listener below still receives the tap.
        depthButton?.setOnTouchListener { v, event-> onDepthTouch(v, event) }
        depthButton?.setOnClickListener { onToggleClick(it) }
        colorSelectView?.setOnClickListener(null)
        colorSelectView?.setOnCheckedChangeListener { group, id -> onColorSelected(group, id) }
        gestureCropImageView?.setStatusChangeListener(object : CropStatusChangeListener {
            override fun onChangeStart() {
                cropView.dismissPreview()
            }

            override fun onCompleteChange() {
                if (hintPending && isScrolling) {
                }
            }
        })
        gestureCropImageView?.setCropGestureListener(NoOpCropGestureListener())
        cropView.setOverlayViewChangeListener { onOverlayChanged(it) }
    }

    /**
     * A null bitmap is treated as a load failure and sent to onCropError.
     */
    override fun onBitmapReady(bitmap: Bitmap?) {
        if (bitmap == null)
            onCropError(RuntimeException("bitmap is null!!"))
    }

    /**
     * Maps the checked radio id to its color, stores it in the view model, and renders or reuses
     * that color's preview.
     */
    private fun onColorSelected(group: RadioGroup, id: Int) {
        selectedColor = colorSelectView.getColorByResId(id)
        getColorViewModel().setFilterColor(selectedColor)
        rendImg(outputUri, inputUri)
    }

    private fun doNothing() {
    }

    /**
     * Rotation wraps in steps of 90, so 270 becomes 360 and resets to 0.
     */
    private fun onRotateClick(v: View?) {
        rotateImage(90f)
        viewModel.rotation += 90f
        if (viewModel.rotation >= 360f)
            viewModel.rotation = 0f
    }

    private fun onDepthClick(v: View?) {
        // Ignored while isBusy is set.
        if (isBusy) return
        val tip = viewModel.film?.tip ?: ""
        // Polaroid and tear films keep their fixed orientation
        if (!FilmUtil.isPolaroid(tip) && !FilmUtil.isTear(tip)) {
            swapOrientation = !swapOrientation
            // Flips the orientation and reapplies the crop width with the inverse of the new flag.
            applyCropWidth(!swapOrientation)
        }
    }

    private fun onDepthTouch(v: View?, e: MotionEvent?): Boolean {
        if (e?.action == MotionEvent.ACTION_DOWN) {
            depthButton?.animateAlpha(duration = 100L)
            depthText?.animateAlpha(duration = 100L)
            depthArrow?.animateAlpha(duration = 100L)
        } else if (e?.action == MotionEvent.ACTION_UP) {
            depthButton?.clearAnimation()
            depthText?.clearAnimation()
            depthArrow?.clearAnimation()
        }
        return false
    }

    /**
     * Clears any pending auto-hide so it cannot reverse the panel after the user has acted. The
     * animator is null unless showPreviewHint ran, and then this does nothing.
     */
    private fun onToggleClick(v: View?) {
        hideHintTask?.also {
            DelayedTasks.getHandler().removeCallbacks(it)
            hideHintTask = null
        }
        // On Android, cancel also delivers onAnimationEnd, which flips colorsVisible before the
        // branch below reads it.
        if (toggleAnimator?.isRunning == true) {
            toggleAnimator?.cancel()
        }

        // reverse plays from 1 back to 0 to hide the panel, and start plays from 0 to 1 to show
        // it.
        if (colorsVisible) {
            toggleAnimator?.reverse()
        } else {
            toggleAnimator?.start()
        }
    }

    private fun setupToggleAnimator() {
        if (toggleAnimator == null) {
            toggleAnimator = ValueAnimator.ofFloat(0f, 1f)
            toggleAnimator?.duration = 300
            toggleAnimator?.interpolator = AccelerateInterpolator()
            toggleAnimator?.addListener(object : AnimatorListenerAdapter() {
                // Runs for both start and reverse, so the panel is visible throughout either
                // direction.
                override fun onAnimationStart(animation: Animator?) {
                    super.onAnimationStart(animation)
                    colorSelectView.visibility = View.VISIBLE
                    colorSelectTopView.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    // The panel is hidden only at the end of a hide pass, and the flag then
                    // records the new state.
                    if (colorsVisible) {
                        colorSelectView.visibility = View.GONE
                        colorSelectTopView.visibility = View.GONE
                    }

                    colorsVisible = !colorsVisible
                    updateColorLabel()
                }
            })
            toggleAnimator?.addUpdateListener { animator -> onToggleAnimationUpdate(animator) }
        }
    }

    /**
     * Control alpha drops twice as fast as the animation. At value 0.25 the alpha is 0.5, and it
     * reaches 0 halfway through. The arrow turns from 180 to 0 degrees.
     */
    private fun onToggleAnimationUpdate(animator: ValueAnimator) {
        val value = animator.animatedValue as Float
        val alpha = 1f - 2 * value
        aspectRatioButton?.alpha = alpha
        rotateButton?.alpha = alpha
        cropScrollView?.alpha = alpha
        depthArrow?.rotation = 180f - (180f * value)
    }

    /**
     * Keeps the mask the same size as the crop overlay rectangle. For example, a rect of (10, 20,
     * 310, 420) gives a 300 by 400 mask. The layout params are only reassigned when the size
     * actually changes.
     */
    private fun onOverlayChanged(rect: RectF) {
        val width = (rect.right - rect.left).toInt()
        val height = (rect.bottom - rect.top).toInt()

        val lp = alphaMaskView.layoutParams
        val curWidth = lp.width
        val curHeight = lp.height

        if (curWidth != width || curHeight != height) {
            lp.width = width
            lp.height = height
            alphaMaskView.layoutParams = lp
        }
    }

    private fun showPreviewHint() {
        val screenRatio = ScreenUtils.getScreenRatio()
        // Screens with a ratio below 2.0 get a 212 dp panel height, and taller ones get 251 dp.
        panelHeightPx = if (screenRatio < 2.0f) AutoSizeUtils.dp2px(activity!!, 212f)
        else AutoSizeUtils.dp2px(activity!!, 251f)

        setupToggleAnimator()

        // The hint plays only once per install. The preference is set before showing it, and the
        // panel opens now and closes by itself after 3000 ms.
        if (!AppPreferences.instance.isHasShowTseDepthRolling) {
            AppPreferences.instance.isHasShowTseDepthRolling = true

            hideHintTask = Runnable { onHintTimeout() }
            DelayedTasks.postDelayed(hideHintTask!!, 3000)
            toggleAnimator?.start()
        }
    }

    private fun onHintTimeout() {
        toggleAnimator?.reverse()
        hideHintTask = null
    }

    /**
     * Cancels any running fade first, so its cancel listener hides the mask before a new fade
     * starts.
     */
    private fun rendImg(outputUri: Uri?, inputUri: Uri?) {
        if (previewAnimator?.isRunning == true) {
            previewAnimator?.cancel()
        }

        val path = renderedPaths[selectedColor]
        if (!path.isNullOrBlank()) {
            // On a cache hit, the cached file is shown without rendering again.
            gestureCropImageView!!.setImageUri(Uri.fromFile(File(path)), outputUri, false)
            startFadeAnimation()
        } else {
            CoroutineScope(Dispatchers.Main.immediate).launch {
                showWaitingDialog()
                val film = getColorViewModel().film
                if (film == null) {
                    LogUtils.d("film is NULL!")
                    return@launch
                }

                // Renders the input through the film with the color's tag as a JPEG at quality 90.
                // The await suspends on the main dispatcher until the file name is ready.
                val deferred = CropRenderUtils.renderToFile(activity!!, film, listOf(inputUri!!),
                    Bitmap.CompressFormat.JPEG, 90,
                    mapOf(Pair("colorType", selectedColor.ofColorTag)))

                val newFileName = deferred.await()
                // A null file name means no image swap and no cache entry, so the next selection
                // of this color tries rendering again.
                if (newFileName != null) {
                    addTempFile(newFileName)
                    gestureCropImageView!!.setImageUri(Uri.fromFile(File(newFileName)), outputUri, false)
                    startFadeAnimation()
                    renderedPaths[selectedColor] = newFileName
                }

                dismissWaitingDialog()
            }
        }
    }

    private fun addTempFile(path: String) {
        tempFiles.add(path)
    }

    private fun startFadeAnimation() {
        // The mask starts at 0.7 alpha and fades to 0 over 1200 ms, so the new image appears from
        // behind it.
        previewAnimator = ValueAnimator.ofFloat(0.7f, 0.0f)
        previewAnimator?.duration = 1200
        previewAnimator?.addUpdateListener(::onFadeAnimationUpdate)
        previewAnimator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator?) {
                alphaMaskView.visibility = View.GONE
                // Each fade builds a fresh animator, and its listener removes itself on cancel or
                // end.
                previewAnimator?.removeListener(this)
            }

            override fun onAnimationEnd(animation: Animator?) {
                alphaMaskView.visibility = View.GONE
                previewAnimator?.removeListener(this)
            }

            override fun onAnimationStart(animation: Animator?) {
                alphaMaskView.visibility = View.VISIBLE
            }
        })
        previewAnimator?.start()
    }

    private fun onFadeAnimationUpdate(animator: ValueAnimator) {
        alphaMaskView.alpha = animator.animatedValue as Float
    }

    /**
     * If this color was rendered, the rendered file is loaded back in and the base success
     * handling runs 100 ms later.
     */
    override fun onCropSuccess() {
        val path = renderedPaths[selectedColor]
        if (path != null) {
            gestureCropImageView?.setImageUri(Uri.fromFile(File(path)), outputUri)
            CoroutineScope(Dispatchers.Main.immediate).launch {
                delay(100)
                super.onCropSuccess()
            }
        } else
            super.onCropSuccess()
    }

    /**
     * The crop is taken from the original input, reloaded first, with the base save delayed 100
     * ms. If there is no input URI, nothing is saved.
     */
    override fun cropAndSaveImage(isExit: Boolean?) {
        if (inputUri != null) {
            gestureCropImageView?.setImageUri(inputUri!!, outputUri)
            CoroutineScope(Dispatchers.Main.immediate).launch {
                delay(100)
                super.cropAndSaveImage(isExit)
            }
        }
    }

    private fun updateColorLabel() {
        if (colorsVisible) {
            depthText?.text = activity?.resources?.getString(R.string.gallery_tse_colors)
            // While the color panel is open, the crop frame is hidden. It is shown again once the
            // panel closes.
            overlayView?.setShowCropFrame(false)
        } else {
            // Tags "0" to "2" pick red, yellow and green, and any other tag shows blue.
            val str = when (selectedColor.ofColorTag) {
                "0" -> activity?.resources?.getString(R.string.gallery_tse_color_red)
                "1" -> activity?.resources?.getString(R.string.gallery_tse_color_yellow)
                "2" -> activity?.resources?.getString(R.string.gallery_tse_color_green)
                else -> activity?.resources?.getString(R.string.gallery_tse_color_blue)
            }

            depthText?.text = str
            overlayView?.setShowCropFrame(true)
        }

        overlayView?.invalidate()
    }

    override fun release() {
        super.release()
        if (tempFiles.isNotEmpty()) {
            // The rendered temp files are deleted on the IO dispatcher in the activity's lifecycle
            // scope.
            activity?.lifecycleScope?.launch(Dispatchers.IO) {
                tempFiles.forEach { path -> FileUtils.delete(path) }
            }
        }
    }
}
