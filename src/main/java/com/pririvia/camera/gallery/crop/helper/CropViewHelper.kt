/*
 * Runs an image-crop screen: it wires the controls in a ConstraintLayout to a CropView's gesture
 * image view and overlay, tracks the chosen crop ratio, orientation and rotation, and on save
 * crops to the intent's output URI and finishes the activity with a result. After construction,
 * handleIntent loads the image. The first load completion calls updateCropRatioUi, which feeds
 * setAspectRatioStatus and then applyCropWidth. A save click passes film and subscription gates,
 * then runs beginCropAndSave, cropAndSaveImage and awaitCroppedUri, and ends in onCropSuccess or
 * onCropError. cropRatio, swapOrientation, aspectRatioValue, flipFlag and the view model's
 * lastAngle and rotation are shared across these paths, and open members let subclasses change the
 * flow.
 */
package com.pririvia.camera.gallery.crop.helper

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.camera.util.BuglyHelper
import app.camera.util.ScreenUtils
import app.camera.base.module.crop.callback.CropResultCallbackApi
import app.camera.base.module.crop.launch.CropBitmapDrawable
import crop.launch.CropHelper
import crop.launch.CropLauncher
import app.device.animateAlpha
import app.device.startCombinedAnimation
import ui.toast.FimoToast as ToastHelper
import app.camera.filter.model.TryOriginalState
import app.stats.StatisticsDispatcher
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.common.api.CommonService
import com.pririvia.camera.common.widget.FimoButton
import com.pririvia.camera.data.api.FilmUtil
import com.pririvia.camera.data.api.bean.CropRatio
import com.pririvia.camera.gallery.R
import com.pririvia.camera.gallery.crop.model.CropPreviewViewModel
import com.pririvia.camera.gallery.crop.model.CropViewModel
import com.pririvia.camera.gallery.crop.widget.CropScrollView
import com.pririvia.camera.gallery.crop.widget.CropView
import com.pririvia.camera.gallery.crop.widget.GestureCropImageView
import com.pririvia.camera.gallery.crop.widget.OverlayView
import com.pririvia.camera.gallery.crop.widget.TransformImageView
import com.pririvia.camera.usecenter.api.UserCenterService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis
import java.text.DecimalFormat
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * 封装裁剪核心逻辑的辅助类
 */
open class CropViewHelper(
    var activity: FragmentActivity?,
    val mainLayout: ConstraintLayout,
    val viewModel: CropViewModel
) {
    /**
     * Created on first showWaitingDialog, reused after that, and set to null in release.
     */
    private var waitingDialog: Dialog? = null
    /**
     * Tells the first load completion, which sets up the ratio UI, apart from later ones, which
     * only reapply the target aspect ratio.
     */
    var imageLoaded = false
    /**
     * When true, setAspectRatioStatus uses cropRatio.value as is; when false, it uses the
     * reciprocal. The aspect button toggles it.
     */
    var swapOrientation = false
    /**
     * Format and quality are both passed to cropAndSaveImage in awaitCroppedUri.
     */
    val compressFormat = Bitmap.CompressFormat.JPEG
    val compressQuality = 90

    /**
     * findViewById here is not null-checked, so the layout must contain R.id.crop when the helper
     * is built; the gesture and overlay views come from it.
     */
    val cropView: CropView = mainLayout.findViewById(R.id.crop)
    var gestureCropImageView: GestureCropImageView? = cropView.gestureCropImageView
    var overlayView: OverlayView? = cropView.overlayView

    /**
     * These controls are nullable and always reached through ?., so layouts without them still
     * work.
     */
    val aspectRatioButton: ImageView? = mainLayout.findViewById(R.id.btn_aspect_ratio)
    val cropScrollView: CropScrollView? = mainLayout.findViewById(R.id.crop_scroll)
    open val saveButton: FimoButton? = mainLayout.findViewById(R.id.btn_crop_save)
    val rotateBlock: LinearLayout? = mainLayout.findViewById(R.id.crop_rotate_block)
    val rotateText: TextView? = mainLayout.findViewById(R.id.crop_rotate_txt)
    val closeButton: ImageView? = mainLayout.findViewById(R.id.btn_crop_close)
    val rotateButton: ImageView? = mainLayout.findViewById(R.id.btn_rotate)
    val proButton: ImageView? = mainLayout.findViewById(R.id.crop_pro)

    // 初始化时使用的比例也为2/3
    var cropRatio = CropRatio.RATIO_2_3
    /**
     * Set in setAspectRatioStatus. On later loads, onLoadComplete passes its reciprocal to
     * setTargetAspectRatio.
     */
    var aspectRatioValue = 1f
    /**
     * Drives the two-step 2:3 cycle for doubleSize films in setAspectRatioStatus.
     */
    private var flipFlag = true

    /**
     * Runs during construction, so the transform listener is in place before handleIntent loads
     * any image.
     */
    init {
        initOverlay()
        gestureCropImageView?.setTransformImageListenr(createTransformListener())
    }

    fun initOverlay() {
        val res = cropView.context.resources
        overlayView?.apply {
            setDimmedColor(res.getColor(R.color.gallery_crop_color_default_dimmed))
            setShowCropFrame(true)
            setCropFrameColor(res.getColor(R.color.gallery_crop_color_default_crop_frame))
            setCropFrameStokeWidth(res.getDimensionPixelSize(R.dimen.gallery_crop_default_crop_frame_stroke_width))
            setShowCropGrid(true)
            setCropGridRowCount(2)
            setCropGridColumnCount(2)
            setCropGridColor(res.getColor(R.color.gallery_crop_color_default_crop_grid))
            setCropGridStrokeWidth(res.getDimensionPixelSize(R.dimen.gallery_crop_default_crop_grid_stroke_width))
        }
        // Caps zoom at ten times the view's base scale multiplier; the overlay grid above is 2 by
        // 2.
        gestureCropImageView?.setMaxScaleMultiplier(10f)
    }

    open fun handleIntent(intent: Intent) {
        // The same crop size caps both width and height.
        val size = CropHelper.getCropSize(viewModel.film)
        gestureCropImageView?.setMaxSize(size, size)
        val inputList = intent.getParcelableArrayListExtra<Uri>("com.pririvia.camera.input.ArrayList")
        val outputUri = intent.getParcelableExtra<Uri>("com.pririvia.camera.crop.OutputUri")
        // A null or empty input list, or a missing output URI, ends the screen through
        // onCropError.
        if (inputList.isNullOrEmpty() || outputUri == null) {
            onCropError(NullPointerException("兄弟，输入和输出路径都得指定才行"))
            return
        }
        try {
            // Only the first input URI is cropped.
            val uri = inputList[0]
            // If gestureCropImageView is null, !! throws inside the try, so that case also reaches
            // onCropError.
            gestureCropImageView!!.setImageUri(uri, outputUri)
        } catch (e: Exception) {
            onCropError(e)
        }
    }

    open fun adjustLayoutMargins() {
        val width = ScreenUtils.getScreenWidth().toFloat()
        val height = ScreenUtils.getRealScreenHeight(activity!!)
        // The margin listener is added only for screens shorter than 2:1. For example, 1080x1920
        // gives 1.78 and adds it, while 1080x2160 gives 2.0 and does not.
        if (height / width < 2f) {
            cropView.viewTreeObserver.addOnGlobalLayoutListener(AdjustMarginListener(cropView, this))
        }
    }

    /**
     * The owner must call this; nothing in the constructor binds clicks.
     */
    open fun bindListeners() {
        cropScrollView?.setCropScrollListener(getOnCropScrollListener())
        rotateBlock?.setOnClickListener { onResetClick(it) }
        closeButton?.setOnClickListener { onCloseClick(it) }
        val touchListener = View.OnTouchListener { view, event ->
            onButtonTouchHighlight(view, event)
        }
        aspectRatioButton?.setOnClickListener { onAspectRatioClick(it) }
        aspectRatioButton?.setOnTouchListener(touchListener)
        rotateButton?.setOnClickListener { onRotateClick(it) }
        rotateButton?.setOnTouchListener(touchListener)
        // The touch handlers return false, so the click listeners still fire after the press
        // effect.
        saveButton?.setOnTouchListener { view, event -> onSaveTouch(view, event) }
        saveButton?.setOnClickListener { onSaveClick(it) }
    }

    /**
     * The scroll view reports an absolute angle, which is turned here into a change applied to the
     * image.
     */
    open fun getOnCropScrollListener(): CropScrollView.CropScrollListener = object : CropScrollView.CropScrollListener {
        override fun onScrolled(value: Float) {
            rotateBlock?.let { view ->
                val rotateStr = String.format("%.2f", value)
                // The reset block is hidden when the angle rounds to zero at two decimals, for
                // example 0.004.
                view.visibility = if (rotateStr == "0.00") View.INVISIBLE else View.VISIBLE
            }
            // rotateImage negates its argument, so the image turns by value minus the last angle.
            // For example, a last angle of 5 and a value of 3 give a delta of 2 and
            // postRotate(-2).
            val deltaAngle = viewModel.lastAngle - value
            viewModel.lastAngle = value
            val df = DecimalFormat("0.00")
            val formatStr = df.format(value)
            val sb = StringBuilder()
            // Only positive values get a plus sign: 3 shows "+3.00°", -1.5 shows "-1.50°" and 0
            // shows "0.00°".
            if (value > 0) sb.append("+")
            sb.append(formatStr).append("°")
            rotateText?.text = sb.toString()
            rotateImage(deltaAngle)
        }

        override fun onScrollSettled() {
            // Saving is blocked between start and settle, so a crop never starts during a scroll.
            saveButton?.isEnabled = true
        }

        override fun start() {
            saveButton?.isEnabled = false
        }
    }

    open fun createTransformListener(): TransformImageView.TransformImageListener = object : TransformImageView.TransformImageListener {
        override fun onLoadComplete() {
            if (imageLoaded) {
                // Later completions only reapply the ratio; the fade-in and the UI setup happen
                // once.
                gestureCropImageView?.setTargetAspectRatio(1 / aspectRatioValue)
            } else {
                imageLoaded = true
                cropView.animate().alpha(1f).setDuration(300).setInterpolator(AccelerateInterpolator())
                gestureCropImageView?.setImageToWrapCropBoundsAnimaDuration(500)
                // This runs only after the first image has loaded, because updateCropRatioUi reads
                // the source aspect ratio and drawable.
                updateCropRatioUi()
            }
        }

        override fun onRotate(angle: Float) { }
        override fun onScale(scale: Float) { }
        override fun onLoadFailure(e: Exception) { }
    }

    // 供子类覆盖，用于在位图就绪后做额外处理
    open fun onBitmapReady(bitmap: Bitmap?) {
        // 默认不做处理
    }

    /**
     * rotateImage(lastAngle) posts -lastAngle, which undoes the accumulated scroll rotation; for
     * example, a lastAngle of 12 becomes postRotate(-12). The angle is then cleared.
     */
    private fun onResetClick(view: View) {
        cropScrollView?.reset()
        rotateImage(viewModel.lastAngle)
        viewModel.lastAngle = 0f
    }

    private fun onCloseClick(view: View) {
        activity!!.finish()
    }

    /**
     * The scale and alpha press effect starts on down and is cleared on up. Returning false leaves
     * the click handling to the click listener.
     */
    private fun onButtonTouchHighlight(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> view.startCombinedAnimation(1f, 0.5f, 1f, 0.8f, 1f, 0.8f, 0.5f, 0.5f, 50, null, 1, 1)
            MotionEvent.ACTION_UP -> view.clearAnimation()
        }
        return false
    }

    private fun onAspectRatioClick(view: View) {
        val film = viewModel.film
        val tip = film?.tip ?: ""
        // Polaroid and tear films keep a fixed 3:4 ratio, so the orientation toggle is skipped for
        // them.
        if (!FilmUtil.isPolaroid(tip) && !FilmUtil.isTear(tip)) {
            swapOrientation = !swapOrientation
            setAspectRatioStatus(swapOrientation)
        }
    }

    private fun onRotateClick(view: View) {
        rotateImage(90f)
        // The stored rotation wraps to 0 at 360: 270 plus 90 gives 0. The image itself turns by
        // -90 through rotateImage.
        viewModel.rotation += 90f
        if (viewModel.rotation >= 360f) {
            viewModel.rotation = 0f
        }
    }

    private fun onSaveTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> saveButton?.let { it.animateAlpha(1f, 0.3f, 100, null) }
            MotionEvent.ACTION_UP -> saveButton?.clearAnimation()
        }
        return false
    }

    private fun onSaveClick(view: View) {
        LogUtils.i("点击了裁剪按钮")
        // The gates below run in order inside the activity's lifecycle scope, and any
        // return@launch stops the save without cropping.
        activity!!.lifecycleScope.launch {
            viewModel.film?.let {
                // When a film is set, a missing user center service or a check that does not
                // return true abandons the save.
                val userCenterService = Axis.getService(UserCenterService::class.java) ?: return@launch
                val activity = activity!!
                if (userCenterService.checkBeforeUsingFilm(activity, it) != true) return@launch
            }
            // If this state is already dismissed, it is marked checked and the VIP gate is
            // skipped.
            if (TryOriginalState.isTryOriginalDismissed(5)) {
                TryOriginalState.markTryOriginalChecked(5)
            } else {
                viewModel.film?.let {
                    // The VIP gate applies only when the film is doubleSize and the chosen ratio
                    // differs from the film's default. A missing service counts as VIP.
                    if (it.doubleSize == 1 && it.cropRatio != cropRatio) {
                        val isVIP = Axis.getService(UserCenterService::class.java)?.isVIP ?: true
                        // 非 VIP 且所选比例与胶片默认比例不同时，先弹出订阅页面
                        if (!isVIP) {
                            val activity = activity
                            // Non-VIP users get the subscription flow. Its callback marks the
                            // state checked, starts the crop and logs an event, and the outer
                            // coroutine returns so the crop does not start right away.
                            activity?.lifecycleScope?.launch {
                                try {
                                    LogUtils.i("点击切换摄像头尺寸按钮，用户不是 VIP，弹出订阅页面")
                                    val userCenterService = Axis.getService(UserCenterService::class.java)
                                    val result = userCenterService?.subscriptionManager?.subscribePay(
                                        this@CropViewHelper.activity!!,
                                        5,
                                        true
                                    ) {
                                        TryOriginalState.markTryOriginalChecked(5)
                                        beginCropAndSave()
                                        StatisticsDispatcher.getInstance().logEventWithParams(
                                            "80004",
                                            "1002",
                                            mapOf(
                                                "key1" to "try",
                                                "key2" to Axis.getService(UserCenterService::class.java)
                                                    ?.getUserType(this@CropViewHelper.activity!!)
                                            )
                                        )
                                    }
                                    LogUtils.i("订阅结果 result: ${result?.status}")
                                } catch (e: Exception) {
                                    // Subscription failures are only logged, and no crop starts.
                                    LogUtils.d("订阅失败", e)
                                }
                            }
                            return@launch
                        }
                    }
                }
            }

            // This is reached only when no gate stopped the save.
            beginCropAndSave()
        }
    }

    fun rotateImage(angle: Float) {
        gestureCropImageView?.postRotate(-angle)
        gestureCropImageView?.let {
            // After a rotation, the image is rescaled to the crop's minimum side when the view
            // reports that it needs it, and is then wrapped to the crop bounds again.
            if (it.isNeedToAdjustToCropMinSide) it.adjustToCropMinSide()
        }
        gestureCropImageView?.setImageToWrapCropBounds(false)
    }

    /**
     * With enforceUpdate false, each call for a doubleSize film advances a cycle. Starting at 2:3
     * with swapOrientation false and flipFlag true, the first click stays 2:3 with the orientation
     * flipped. The second click gives 1:1 and flips the orientation back. The third click returns
     * to 2:3.
     */
    fun setAspectRatioStatus(needSwap: Boolean, enforceUpdate: Boolean = false) {
        val film = viewModel.film
        val tip = film?.tip ?: ""
        val isPolaroid = FilmUtil.isPolaroid(tip) || FilmUtil.isTear(tip)
        if (isPolaroid) {
            // Polaroid and tear films always use 3:4, whatever needSwap is.
            cropRatio = CropRatio.RATIO_3_4
        } else {
            if (viewModel.film?.doubleSize == 1) {
                if (!enforceUpdate) {
                    when (cropRatio) {
                        CropRatio.RATIO_1_1 -> cropRatio = CropRatio.RATIO_2_3
                        CropRatio.RATIO_2_3 -> {
                            if (flipFlag) {
                                flipFlag = false
                                cropRatio = CropRatio.RATIO_2_3
                            } else {
                                flipFlag = true
                                cropRatio = CropRatio.RATIO_1_1
                                swapOrientation = !swapOrientation
                            }
                        }
                        else -> { }
                    }
                    // The pro badge appears when the chosen ratio differs from the film's default,
                    // but it is never shown for CropPreviewViewModel.
                    proButton?.visibility = if (viewModel.film?.cropRatio == cropRatio) View.GONE else View.VISIBLE
                    if (viewModel is CropPreviewViewModel) proButton?.visibility = View.GONE
                }
                // The chosen ratio is stored on the film even when enforceUpdate is true.
                viewModel.film?.outPutCropRatio = cropRatio
            }
        }
        aspectRatioValue = if (needSwap) cropRatio.value else (1 / cropRatio.value)
        // A 6:17 ratio with the aspect button hidden skips the icon update and always uses the
        // unswapped width.
        if (aspectRatioButton?.visibility == View.GONE && cropRatio == CropRatio.RATIO_6_17) {
            applyCropWidth(false, cropRatio == CropRatio.RATIO_1_1)
            return
        }
        val res = when (cropRatio) {
            CropRatio.RATIO_1_1 -> R.mipmap.gallery_album_cut_format11
            CropRatio.RATIO_3_4 -> R.mipmap.gallery_album_cut_format34
            // 6:7 and the default 2:3 icons depend on orientation; 1:1 and 3:4 have a single icon
            // each.
            CropRatio.RATIO_6_7 -> if (needSwap) R.mipmap.gallery_album_cut_format67 else R.mipmap.gallery_album_cut_format76
            else -> if (needSwap) R.mipmap.gallery_album_cut_format23 else R.mipmap.gallery_album_cut_format32
        }
        aspectRatioButton?.setImageResource(res)
        applyCropWidth(needSwap, cropRatio == CropRatio.RATIO_1_1)
    }

    /**
     * Clones the current constraints and starts from a 2:3 height ratio with a 0.28 vertical bias.
     * It then sets the width percent to 0.78 for 1:1, 0.719 when swapped, and 0.822 otherwise.
     * Only the unswapped non-1:1 case lets 6:17 switch to 17:6 with a 0.5 bias, or 3:4 switch to
     * 3:4. On an exception, applyTo is not reached, so the layout stays as it was and the error is
     * reported.
     */
    fun applyCropWidth(needSwap: Boolean, aspectRatioIs1x1: Boolean = false) {
        try {
            val set = ConstraintSet()
            set.clone(mainLayout)
            set.setDimensionRatio(R.id.crop, "h,2:3")
            set.setVerticalBias(R.id.crop, 0.28f)
            if (aspectRatioIs1x1) {
                set.constrainPercentWidth(R.id.crop, 0.78f)
            } else if (needSwap) {
                set.constrainPercentWidth(R.id.crop, 0.719f)
            } else {
                set.constrainPercentWidth(R.id.crop, 0.822f)
                if (cropRatio == CropRatio.RATIO_6_17) {
                    set.setDimensionRatio(R.id.crop, "h,17:6")
                    set.setVerticalBias(R.id.crop, 0.5f)
                } else if (cropRatio == CropRatio.RATIO_3_4) {
                    set.setDimensionRatio(R.id.crop, "h,3:4")
                }
            }
            set.applyTo(mainLayout)
        } catch (e: Exception) {
            BuglyHelper.reportException(e)
        }
    }

    /**
     * Needs a non-null activity. It finishes with result code 96 and puts the throwable in the
     * extra, so the caller can tell an error apart from RESULT_OK.
     */
    fun onCropError(throwable: Throwable) {
        ToastHelper.showLongResourceIn(activity!!, R.string.gallery_import_img_fail)
        activity!!.setResult(96, Intent().putExtra("com.pririvia.camera.crop.Error", throwable))
        BuglyHelper.reportException(throwable)
        LogUtils.d(throwable)
        activity!!.finish()
    }

    /**
     * Turns the crop callback into a suspend call. CropResultCallback resumes it once with the
     * saved URI or the failure.
     */
    suspend fun awaitCroppedUri(): Uri = suspendCoroutine { cont ->
        gestureCropImageView?.cropAndSaveImage(compressFormat, compressQuality, CropResultCallback(cont))
    }

    open fun onCropSuccess() {
        // The waiting dialog is dismissed after finish is requested.
        activity!!.setResult(Activity.RESULT_OK)
        activity!!.finish()

        dismissWaitingDialog()
    }

    /**
     * Runs on the main dispatcher in a fresh scope that is not tied to the activity lifecycle. Any
     * exception, including a failure from awaitCroppedUri, goes to onCropError.
     */
    open fun cropAndSaveImage(isKV: Boolean? = false) {
        CoroutineScope(Dispatchers.Main.immediate).launch {
            try {
                val outputUri = awaitCroppedUri()
                LogUtils.i("开始渲染图片")
                val path = outputUri.path
                // An output URI with an empty path counts as a crop error.
                if (path.isNullOrEmpty()) {
                    throw IllegalArgumentException("output uri path is null")
                }
                val activity = activity
                if (activity == null) {
                    LogUtils.d("确认 activity 是否开启")
                    return@launch
                }
                // With no crop listener registered, success is immediate. Otherwise the view
                // model's effect action runs on the saved path, and success waits for the LiveData
                // to emit true.
                if (CropLauncher.getInstance().getCropListener() == null) {
                    onCropSuccess()
                } else {
                    val livedata: LiveData<Boolean> = viewModel.doEffectAction(activity, outputUri.path!!, isKV)
                    livedata.observe(activity, Observer { success ->
                        if (success) onCropSuccess()
                    })
                }
            } catch (e: Exception) {
                onCropError(e)
            }
        }
    }

    private fun beginCropAndSave() {
        // The dialog is shown before the crop starts; onCropSuccess dismisses it.
        showWaitingDialog()
        cropAndSaveImage()
    }

    // 根据 film 的 cropRatio 更新比例按钮，并把位图交给 onBitmapReady
    fun updateCropRatioUi() {
        val film = viewModel.film
        // Without a film, the ratio falls back to 2:3.
        cropRatio = film?.cropRatio ?: CropRatio.RATIO_2_3

        // 1:1, 6:17 and 3:4 are fixed and hide the ratio button. For other ratios, the orientation
        // comes from the source aspect ratio: 1.5 gives 0.667 and sets swapOrientation to true,
        // while 0.75 gives 1.333 and sets it to false.
        when (cropRatio) {
            CropRatio.RATIO_1_1 -> {
                aspectRatioButton?.visibility = View.GONE
            }
            CropRatio.RATIO_6_17 -> {
                aspectRatioButton?.visibility = View.GONE
                swapOrientation = false
            }
            CropRatio.RATIO_3_4 -> {
                aspectRatioButton?.visibility = View.GONE
            }
            else -> {
                val srcRatio = gestureCropImageView?.sourceAspectRatio ?: 1f
                val deltaRatio = 1 / srcRatio
                swapOrientation = deltaRatio <= 1
            }
        }

        // doubleSize films always show the ratio button, so they can cycle between 2:3 and 1:1.
        if (viewModel.film?.doubleSize == 1) {
            aspectRatioButton?.visibility = View.VISIBLE
        }
        // enforceUpdate is true here so that the initial setup does not advance the click cycle.
        setAspectRatioStatus(swapOrientation, true)

        // onBitmapReady runs only when the drawable is a CropBitmapDrawable with a bitmap.
        val bitmap = (gestureCropImageView?.drawable as? CropBitmapDrawable)?.bitmap ?: return
        onBitmapReady(bitmap)
    }

    /**
     * The dialog comes from CommonService. If it is still null, !! throws, and the catch only
     * prints the error, so no dialog appears.
     */
    fun showWaitingDialog() {
        try {
            val activity = activity ?: return
            if (waitingDialog == null) {
                val commonService = Axis.getService(CommonService::class.java)
                waitingDialog = commonService?.getCropWaitingDialog(activity)
            }
            waitingDialog!!.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismissWaitingDialog() {
        try {
            if (waitingDialog != null) waitingDialog!!.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * cropScrollView.destroy() is called here, and the dialog is dropped so a later
     * showWaitingDialog builds a new one.
     */
    open fun release() {
        cropScrollView?.destroy()
        dismissWaitingDialog()
        waitingDialog = null
    }

    open fun onStop() {
        // Pending image animations are cancelled so none keep running after the screen stops.
        gestureCropImageView?.cancelAllAnimations()
    }

    // 布局调整监听器
    class AdjustMarginListener(
        private val view: View,
        private val helper: CropViewHelper
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Runs on every layout pass until it succeeds. 1:1 films succeed at once. For other films,
         * the aspect and rotate buttons get a bottom margin of 15dp plus the blank space between
         * the crop content and the save button. A null film or a save button not found under
         * cropView keeps the listener attached.
         */
        override fun onGlobalLayout() {
            if (view.measuredWidth > 0 && view.measuredHeight > 0) {
                val cropView = view as CropView
                var success = false
                if (helper.viewModel.film?.cropRatio != CropRatio.RATIO_1_1) {
                    if (helper.viewModel.film != null && cropView.findViewById<FimoButton>(R.id.btn_crop_save) != null) {
                        // Landscape-shaped views assume 2:3 content; for example, a width of 800
                        // gives a contentHeight of 1200.
                        val contentHeight = if (cropView.measuredHeight > cropView.measuredWidth)
                            cropView.measuredHeight.toFloat()
                        else
                            cropView.measuredWidth / 2f * 3
                        val blankHeight = cropView.findViewById<FimoButton>(R.id.btn_crop_save).y - cropView.y - contentHeight
                        val aspectButton = cropView.findViewById<ImageView>(R.id.btn_aspect_ratio)
                        val params1 = aspectButton?.layoutParams as ConstraintLayout.LayoutParams
                        params1.bottomMargin = (ScreenUtils.dpToPx(15f) + blankHeight).toInt()
                        val rotateButton = cropView.findViewById<ImageView>(R.id.btn_rotate)
                        val params2 = rotateButton?.layoutParams as ConstraintLayout.LayoutParams
                        params2.bottomMargin = (blankHeight + ScreenUtils.dpToPx(15f)).toInt()
                        success = true
                    }
                } else {
                    success = true
                }
                if (success) {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        }
    }

    /**
     * Bridges the crop callback to the continuation from awaitCroppedUri. A continuation may be
     * resumed only once, so the crop must report success or failure a single time; a failure is
     * rethrown to cropAndSaveImage's catch.
     */
    class CropResultCallback(private val continuation: Continuation<Uri>) : CropResultCallbackApi {
        override fun onSuccess(resultUri: Uri, offsetX: Int, offsetY: Int, imageWidth: Int, imageHeight: Int) {
            continuation.resume(resultUri)
        }

        override fun onFailure(t: Throwable) {
            continuation.resumeWithException(t)
        }
    }
}
