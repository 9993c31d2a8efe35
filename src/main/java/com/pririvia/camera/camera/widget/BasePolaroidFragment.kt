/*
 * Runs a camera screen on top of a camera view, leaving the screen-specific behaviour to open
 * hooks that subclasses override. onInitData reads the stored facing, pushes facing, flash and HD
 * settings to the view, installs the camera controller and touch listener, and subscribes to HD
 * changes on the bus. setResultListener stores the callback, starts a capture and records the gyro
 * orientation. The result comes back through onPictureTaken to handlePictureResult, which writes a
 * JPEG with rewritten EXIF on an IO coroutine, confirms it through the finder controller on the
 * main thread, and then reports to the stored callback. The tapHandled flag is shared between the
 * focus, scroll and touch-release paths.
 */
package com.pririvia.camera.camera.widget

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Size
import android.view.MotionEvent
import androidx.exifinterface.media.ExifInterface
import app.camera.finder.FinderViewController
import app.camera.render.PhotoRenderer
import app.camera.util2.FeatureFlags
import app.camera.util2.invokeIfSupported
import app.camera.util.AnalyticsUtils
import app.camera.util.BitmapFileWriter
import app.camera.util.BuglyHelper
import app.camera.util.RxBus
import app.device.AppPreferences
import app.device.FileCopyHelper
import app.device.SoundManager
import app.camera.CameraController
import app.result.PictureResult
import com.blankj.utilcode.util.LogUtils
import com.pririvia.camera.base.fragment.BaseFragment
import com.pririvia.camera.base.util.AppCacheFileUtils
import com.pririvia.camera.camera.R
import com.pririvia.camera.common.bean.DeviceLevel
import com.pririvia.camera.common.util.GyroOrientationManager
import com.pririvia.camera.common.util.VibrateUtils
import com.pririvia.camera.data.api.bean.CameraViewfinderRatio
import com.yy.android.ofcamerarender.ofcamera.controls.FacingMode
import com.yy.android.ofcamerarender.ofcamera.controls.FlashMode
import com.yy.android.ofcamerarender.ofcamera.controls.SizeMode
import com.otaliastudios.cameraview.CameraOptions
import java.io.File
import kotlinx.android.synthetic.main.polaroid_fragment.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Base implementations here do nothing or return false, so focus taps and touch releases have no
 * visible effect until a subclass overrides canFocusAt, focusAt and onTouchReleased.
 */
open class BasePolaroidFragment : BaseFragment(), PhotoRenderer {

    companion object {
        /**
         * Converted to pixels in onInitListener and stored in marginLarge.
         */
        const val MARGIN_DP = 20f

        const val GYRO_TILT_MIN = -3f
        const val GYRO_TILT_MAX = 3f
    }

    /**
     * Set from the gyro manager each time setResultListener requests a capture.
     * handlePictureResult copies it before its coroutine starts and passes it twice to
     * savePhotoInfo.
     */
    var pictureOrientation = 0

    /**
     * Receives errors and photo results for the capture in progress. Each setResultListener call
     * replaces it, and onDestroy clears it, which turns any later result delivery into a no-op.
     */
    private var pictureCallback: PhotoRenderer.PhotoResultListener? = null

    var finderViewController: FinderViewController? = null

    /**
     * Assigned only in onInitData and disposed in onDestroy, so onInitData must run first or
     * onDestroy throws UninitializedPropertyAccessException.
     */
    private lateinit var pictureSizeDisposable: io.reactivex.rxjava3.disposables.Disposable

    /**
     * Every assignment is forwarded to the camera view, even when the value is unchanged.
     */
    var zoom: Float = 0f
        set(value) {
            field = value
            cameraView?.zoom = value
        }

    var exposure: Float = 0f

    /**
     * Hold the 3:4 sizes for each facing. Each list is filled at most once, on the first options
     * change while it is empty, and both are cleared in onDestroy.
     */
    private val backPictureSizes = arrayListOf<Size>()
    private val frontPictureSizes = arrayListOf<Size>()

    var viewfinderRatio: CameraViewfinderRatio = CameraViewfinderRatio.RATIO_2_3
    var facing: FacingMode = FacingMode.FACING_BACK
    var flashMode: FlashMode = FlashMode.FLASH_OFF

    var touchEnabled = true
    /**
     * Set by onFocus after a focus tap is handled, and cleared by onScroll and by every ACTION_UP,
     * so it lives for at most one gesture.
     */
    private var tapHandled = false

    private var marginLarge: Int = 0
    private var marginSmall: Int = 0

    /**
     * Applies only values that are already stored, so facing must be resolved from preferences
     * before this runs.
     */
    private fun applyCameraSettings() {

        cameraView?.size = SizeMode.FULL
        cameraView?.facing = facing
        cameraView?.hd = AppPreferences.instance.isCameraHd
        cameraView?.flash = flashMode

        setupPreview()
    }

    var focusX: Float = 0.5f
    var focusY: Float = 0.5f

    private fun setupCameraListener() {

        setupTouchListener()

        cameraView?.listener = object : CameraController() {
            override fun onStart() {
                super.onStart()

                // Kept disabled from camera start until the end of the next options change, where
                // it is turned back on after flash is re-applied.
                FeatureFlags.enabled = false

                onCameraOpened()
            }

            override fun onError(exception: Throwable) {
                super.onError(exception)

                pictureCallback?.onError(exception)

                BuglyHelper.reportException(exception)
            }

            override fun onFocus(x: Float, y: Float) {
                super.onFocus(x, y)
                // canFocusAt returns false in this class, so without an override every focus event
                // stops here and tapHandled stays false.
                if (!canFocusAt(x, y)) {
                    return
                }

                refreshViewfinder()

                focusAt(x, y)

                tapHandled = true
            }

            override fun onOptionsChange(options: CameraOptions) {
                super.onOptionsChange(options)

                // The isEmpty check means only the first options report for a facing fills its
                // list. The clear that follows acts on a list that is already empty.
                if (facing == FacingMode.FACING_BACK && backPictureSizes.isEmpty()) {
                    LogUtils.i("CameraX-Back-Size:" + " ${options.supportedPictureSizes}")

                    backPictureSizes.clear()
                    options.supportedPictureSizes.forEach {

                        val ratio = it.width.toFloat() / it.height
                        // Keeps portrait 3:4 sizes, checked by width over height: 3000x4000 gives
                        // 0.75 and is kept, while 4000x3000 gives about 1.33 and is dropped. An
                        // exact 0.74 or 0.76 is excluded because both bounds are strict.
                        if (0.74f < ratio && ratio < 0.76f) {
                            backPictureSizes.add(Size(it.width, it.height))
                        }
                    }

                    LogUtils.i("CameraX-Back-Size(3:4):" + " $backPictureSizes")
                }

                if (facing == FacingMode.FACING_FRONT && frontPictureSizes.isEmpty()) {
                    LogUtils.i("CameraX-Front-Size:" + " ${options.supportedPictureSizes}")

                    frontPictureSizes.clear()
                    options.supportedPictureSizes.forEach {
                        val ratio = it.width.toFloat() / it.height
                        if (0.74f < ratio && ratio < 0.76f) {
                            frontPictureSizes.add(Size(it.width, it.height))
                        }
                    }

                    LogUtils.i("CameraX-Front-Size(3:4):" + " $frontPictureSizes")
                }

                // The level is classified only while the stored level is NONE, only from
                // back-camera options, and only when the size list is non-empty. Because the
                // result is saved to preferences, this runs once per install. max is the largest
                // edge over all sizes: a largest size of 4000x3000 gives 4000, which is MEDIUM,
                // and 6000x4500 gives SUPER.
                if (AppPreferences.instance.deviceLevel == DeviceLevel.NONE) {
                    if (options.supportedPictureSizes.isNotEmpty()) {
                        if (facing == FacingMode.FACING_BACK) {
                            var max = 0
                            options.supportedPictureSizes.forEach {
                                max = Math.max(Math.max(max, it.height), it.width)
                            }

                            val level = when {
                                max >= 6000 -> DeviceLevel.SUPER
                                max >= 5000 -> DeviceLevel.HIGH
                                max >= 4000 -> DeviceLevel.MEDIUM
                                else -> DeviceLevel.LOW
                            }
                            AppPreferences.instance.deviceLevel = level
                            LogUtils.i("初始化 Device Level: $level, max: $max")
                        }
                    }
                }

                // re-set flash mode.
                cameraView?.flash = flashMode
                // Re-enabled only after flash is re-applied, then subclasses are told the size
                // lists are ready.
                FeatureFlags.enabled = true

                onPictureSizesReady()
            }

            // Exceptions from handlePictureResult are logged here. A null result or a missing
            // finder controller reaches the listener as an error.
            override fun onPictureTaken(result: PictureResult?) {
                try {
                    handlePictureResult(result)
                } catch (e: Exception) {
                    LogUtils.d(e)
                    pictureCallback?.onError(e)
                }
            }

            // Always consumes the scroll. Its only effect is to clear tapHandled, and it skips
            // even that when touch is disabled or the controller reports it cannot take a photo. A
            // null controller does not count as false, so scrolling with no controller still
            // clears the flag.
            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent?,
                distanceX: Float,
                distanceY: Float
            ): Boolean {

                if (!touchEnabled) {
                    return true
                }

                if (finderViewController?.canTakePhoto() == false) {
                    return true
                }

                tapHandled = false

                return true
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        // Returning true consumes every touch event on the camera view, not only ACTION_UP.
        cameraView?.setOnTouchListener { _, event ->

            if (event.action == MotionEvent.ACTION_UP) {
                // A tap that onFocus already handled leaves tapHandled true. The release hook is
                // skipped for that release, and tapHandled is then reset so later releases are
                // reported.
                if (!(tapHandled)) {
                    onTouchReleased()
                }
                tapHandled = false
            }
            true
        }
    }

    fun handlePictureResult(result: PictureResult?) {

        // The lazy-message lambda throws RuntimeException itself, so a null result raises
        // RuntimeException rather than the IllegalStateException that checkNotNull would raise.
        checkNotNull(result) { throw RuntimeException("take picture result is null!!!") }

        val bitmapWidth = result.width
        val bitmapHeight = result.height

        // Copied on the calling thread so a later capture that changes pictureOrientation cannot
        // affect this result's saved info.
        val currPictureOrientation = pictureOrientation

        val currFinderViewController = finderViewController ?: run {
            throw RuntimeException("currFinderViewController is null!!!")
        }

        AnalyticsUtils.endRecord("CameraX-Photo")
        val isHdValue = AppPreferences.instance.isCameraHd
        LogUtils.i("CameraX-HD: $isHdValue")
        LogUtils.i("CameraX-Size: width $bitmapWidth, height: $bitmapHeight")

        cameraView?.flash = flashMode

        // Everything below runs off the main thread in a new scope. Failures are collected in
        // isSuccess instead of being thrown.
        CoroutineScope(Dispatchers.IO).launch {
            var isSuccess = true

            AnalyticsUtils.startRecord("[PictureTaken]Total-Handle")
            val tempDir = AppCacheFileUtils.getCacheDir("temp")

            // mkdir creates only the last path segment, so the parent cache directory must already
            // exist.
            if (!tempDir.exists()) {
                tempDir.mkdir()
            }

            // The path is resolved before the try block, so savePhotoInfo receives this file even
            // when writing it failed.
            val photoPath = currFinderViewController.resolvePhotoPath(tempDir)
            val file = File(photoPath)

            try {
                // The controller's own save step runs only when it supports rotation, and it runs
                // before the JPEG is written.
                if (currFinderViewController.supportsRotation()) {
                    currFinderViewController.savePhoto(tempDir)
                }

                file.createNewFile()

                AnalyticsUtils.startRecord("[PictureTaken]Save-Org")
                BitmapFileWriter.saveJpeg(result.bitmap, file.absolutePath)
                AnalyticsUtils.endRecord("[PictureTaken]Save-Org")

                // Copies the camera's EXIF into the new file when the result has any, before the
                // tags below are edited.
                result.exif?.let {
                    FileCopyHelper.copyExifToFile(File(photoPath), it)
                }

                val resizedRawBmp = result.bitmap
                LogUtils.i("OriginPicBmp, width: ${resizedRawBmp.width} height: ${resizedRawBmp.height}")

                // Dimensions are taken from the saved bitmap. Orientation is set to 1, the EXIF
                // value for normal top-left, which tells viewers not to rotate the pixels.
                // saveAttributes writes the edited tags back into the same file.
                val exif = FileCopyHelper.addGpsLocation(ExifInterface(file.absolutePath))
                exif.setAttribute(
                    ExifInterface.TAG_PIXEL_X_DIMENSION,
                    resizedRawBmp.width.toString()
                )
                exif.setAttribute(
                    ExifInterface.TAG_IMAGE_WIDTH,
                    resizedRawBmp.width.toString()
                )

                exif.setAttribute(
                    ExifInterface.TAG_PIXEL_Y_DIMENSION,
                    resizedRawBmp.height.toString()
                )
                exif.setAttribute(
                    ExifInterface.TAG_IMAGE_LENGTH,
                    resizedRawBmp.height.toString()
                )

                exif.setAttribute(ExifInterface.TAG_SOFTWARE, "Lumora")
                exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, "Shot with Lumora Lens.")

                exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1")
                exif.saveAttributes()

                // The total timing is closed only on the success path. A failure leaves that
                // record open.
                AnalyticsUtils.endRecord("[PictureTaken]Total-Handle")
            } catch (e: Exception) {
                LogUtils.i("CameraX-Photo-Bitmap Error: $e")
                isSuccess = false

                BuglyHelper.reportException(e)
            }

            // savePhotoInfo runs on the main thread, only when saving succeeded. Its return value
            // then decides success or failure.
            withContext(Dispatchers.Main) {
                // Short-circuit evaluation skips savePhotoInfo when saving already failed.
                isSuccess = isSuccess && currFinderViewController.savePhotoInfo(
                    file,
                    currPictureOrientation,
                    currPictureOrientation
                )
            }

            if (isSuccess) {
                // Runs on the IO dispatcher, not the main thread, so getRenderPhotos and the
                // listener must tolerate a background thread.
                pictureCallback?.onPhotoResult(currFinderViewController.getRenderPhotos())
            } else {
                // Failure reports an empty list with false on the main thread, and the focus
                // animation is ended.
                withContext(Dispatchers.Main) {
                    pictureCallback?.onPhotoResult(arrayListOf(), false)
                    currFinderViewController.animateFocusOut(false)
                }
            }
        }
    }

    /**
     * Defaults to disallowing capture. Subclasses opt in by overriding it.
     */
    open fun isCaptureAllowed(): Boolean {
        return false
    }

    override fun isReady(): Boolean {
        // Ready by default when there is no finder view controller
        return finderViewController?.supportsFocusTip() ?: true
    }

    open fun onZoomChanged(value: Float, fromUser: Boolean) {

    }

    override fun getLayoutId(): Int {
        return R.layout.polaroid_fragment
    }

    open fun onTouchReleased() {
    }

    /**
     * Toggles between the two facings and stores the matching "FRONT" or "BACK" string, which
     * onInitData reads back on the next start. The facing is pushed to the view before the
     * subclass hooks run.
     */
    fun switchCamera() {
        VibrateUtils.vibrator.vibrate(VibrateUtils.VibrateType.VibrateTiny)
        SoundManager.invokeIfSupported(R.raw.clicktoolbutton)

        facing = when (facing) {
            FacingMode.FACING_BACK -> {
                AppPreferences.instance.cameraFacing = "FRONT"
                FacingMode.FACING_FRONT
            }
            FacingMode.FACING_FRONT -> {
                AppPreferences.instance.cameraFacing = "BACK"
                FacingMode.FACING_BACK
            }
        }

        cameraView?.facing = facing

        onFacingChanged()
        refreshViewfinder()
    }

    override fun onInitListener() {
        super.onInitListener()

        // Needs an attached context, so this must run after the fragment is attached.
        marginLarge = AutoSizeUtils.dp2px(requireContext(), MARGIN_DP)
        marginSmall = AutoSizeUtils.dp2px(requireContext(), 10f)
    }

    fun toggleFlash() {

        VibrateUtils.vibrator.vibrate(VibrateUtils.VibrateType.VibrateTiny)
        SoundManager.invokeIfSupported(R.raw.clicktoolbutton)

        // Only OFF and ON toggle. Any other mode is left unchanged, but it is still re-applied to
        // the view and onFlashChanged is still called.
        when (flashMode) {
            FlashMode.FLASH_OFF -> flashMode = FlashMode.FLASH_ON
            FlashMode.FLASH_ON -> flashMode = FlashMode.FLASH_OFF
            else -> {
            }
        }

        cameraView?.flash = flashMode

        onFlashChanged()
    }

    /**
     * Gives tap feedback, then asks the subclass to reset zoom and redraw the viewfinder.
     */
    fun onAutoFocusClick() {

        VibrateUtils.vibrator.vibrate(VibrateUtils.VibrateType.VibrateTiny)
        SoundManager.invokeIfSupported(R.raw.clicktoolbutton)

        resetZoom()
        refreshViewfinder()
    }

    override fun onInitData(bundle: Bundle?) {
        super.onInitData(bundle)

        // 页面状态下是否使用后置相机，默认后置。
        val facingStr = AppPreferences.instance.cameraFacing
        // Any stored string other than "BACK" or "FRONT" leaves facing at its default, back.
        when (facingStr) {
            "BACK" -> {
                facing = FacingMode.FACING_BACK
            }
            "FRONT" -> {
                facing = FacingMode.FACING_FRONT
            }
        }

        // Settings are applied and the facing and flash hooks run before the camera listener is
        // installed.
        applyCameraSettings()
        onFacingChanged()
        onFlashChanged()
        setupCameraListener()

        // Each event on this key re-reads the HD preference and applies it to the view. The event
        // payload itself is ignored.
        pictureSizeDisposable =
            RxBus.getInstance().getObservable("CAMERA_KEY_SET_PICTURE_SIZE").subscribe {
                cameraView?.hd = AppPreferences.instance.isCameraHd
            }
    }

    // 以下函数由具体实现提供
    // 事件
    open fun onCameraOpened() {
    }

    open fun onFacingChanged() {
    }

    open fun onFlashChanged() {
    }

    open fun onPictureSizesReady() {
    }

    private fun setupPreview() {
    }

    open fun refreshViewfinder() {
    }

    // 视图
    open fun focusAt(x: Float, y: Float) {
    }

    open fun resetZoom() {
    }

    // 参数
    open fun canFocusAt(x: Float, y: Float): Boolean {
        return false
    }

    override fun getFilterName(): String {
        return "+0.0"
    }

    /**
     * Disposes the HD subscription and clears the callback, so a capture coroutine that is still
     * running delivers nothing to this fragment. Detaching the camera listener stops further
     * camera events from reaching it.
     */
    override fun onDestroy() {
        super.onDestroy()

        takePicTipView?.release()
        pictureSizeDisposable.dispose()

        backPictureSizes.clear()
        frontPictureSizes.clear()

        pictureCallback = null
        cameraView?.listener = null
    }

    /**
     * Each call both replaces the callback and starts a new capture. The orientation is read only
     * after takePicture has been called.
     */
    override fun setResultListener(callback: PhotoRenderer.PhotoResultListener) {
        takePicTipView?.show()
        this.pictureCallback = callback

        LogUtils.i("CameraX-EV: ${cameraView.ev}")

        AnalyticsUtils.startRecord("CameraX-Photo")
        cameraView?.takePicture()
        pictureOrientation = GyroOrientationManager.getInstance().orientation
    }
}
