/*
 * A camera fragment that binds the layout's CameraView to a CameraController listener and keeps
 * facing, flash, EV and zoom state in sync with it. onInitData restores the saved facing, pushes
 * the config to the view and installs the listener. Subclasses fill in the empty hook methods (UI
 * updates, focus, viewfinder refresh). setResultListener stores the caller's listener and starts a
 * capture. The listener's onPictureTaken hands the result to handlePictureResult, which writes the
 * JPEG and EXIF on a background dispatcher and then reports through the viewfinderController and
 * the stored listener on the main thread.
 */
package com.pririvia.camera.camera.widget

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Size
import android.view.MotionEvent
import androidx.exifinterface.media.ExifInterface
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
import com.yy.android.ofcamerarender.ofcamera.widget.CameraView
import app.camera.CameraController
import app.camera.finder.FinderViewController
import app.camera.render.PhotoRenderer
import app.camera.render.PhotoRenderer.PhotoResultListener
import app.camera.util.AnalyticsUtils
import app.camera.util.BitmapFileWriter
import app.camera.util.BuglyHelper
import app.camera.util.RxBus
import app.camera.util2.FeatureFlags
import app.camera.util2.invokeIfSupported
import app.device.AppPreferences
import app.device.FileCopyHelper
import app.device.SoundManager
import app.result.PictureResult
import com.otaliastudios.cameraview.CameraOptions
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.math.max
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * CameraView + 基础 UI 绑定RX总线
 */
open class BaseCameraFragment : BaseFragment(), PhotoRenderer {
    companion object {
        // EV (画面亮度) 变量
        const val MAX_EV = 3.0f
        const val MIN_EV = -3.0f
        /**
         * Vertical scroll distance per EV unit, converted to pixels as evStepPx in onInitListener.
         */
        const val EV_PADDING_DP = 20.0f
    }

    /**
     * Assigned in onInitData and disposed in onDestroy.
     */
    private lateinit var pictureSizeDisposable: Disposable

    /**
     * The base class always reports false, so only subclasses can report a ready preview.
     */
    open val isPreviewReady: Boolean
        get() = false

    /**
     * Set by setResultListener and cleared in onDestroy; receives the capture result, or any
     * camera or processing error.
     */
    private var pictureCallback: PhotoResultListener? = null

    /**
     * Gyro orientation read right after takePicture is requested; handlePictureResult copies it
     * before going off the main thread.
     */
    var photoOrientation = 0

    // 3:4 的拍照尺寸
    private val backPictureSizes = ArrayList<Size>()
    /**
     * Both lists keep only sizes whose width/height ratio lies strictly between 0.74 and 0.76. For
     * example, 3000x4000 gives 0.75 and is kept, while 4000x3000 gives 1.33 and is dropped. Each
     * list is filled once per facing, in onOptionsChange.
     */
    private val frontPictureSizes = ArrayList<Size>()

    /**
     * The base denies every tap, so onFocus returns early unless a subclass overrides this.
     */
    open fun canFocus(x: Float, y: Float): Boolean {
        return false
    }

    open fun onCameraOpened() {}
    open fun onEvChanged(newValue: Float, fromUser: Boolean) {}
    open fun onTapFocus() {}

    var ratio = CameraViewfinderRatio.RATIO_2_3
    var facing = FacingMode.FACING_BACK
    var flashMode = FlashMode.FLASH_OFF
    var filterIntensity = 0.5f
    /**
     * The setter also pushes the value to the CameraView when the view exists; otherwise only the
     * field changes.
     */
    var zoom: Float = 0.0f
        set(value) {
            field = value
            view?.findViewById<CameraView>(R.id.cameraView)?.zoom = value
        }
    var gestureEnabled = true
    var focusX: Float = .5f
    var focusY: Float = .5f

    /**
     * Accumulated scroll offset in pixels. The EV sent to the camera is this offset divided by
     * evStepPx.
     */
    var evOffset: Float = 0.0f // 线性变化↔ ev
    /**
     * Set after a focus tap is handled and cleared by an EV scroll. While it is set, a finger lift
     * does not call onTapFocus.
     */
    private var focusPending = false

    var viewfinderController: FinderViewController? = null

    /**
     * Pixels per EV unit and the extra slack allowed past each EV limit; both stay 0 until
     * onInitListener runs.
     */
    private var evStepPx = 0
    private var evMarginPx = 0

    override fun getLayoutId(): Int {
        return R.layout.camera_fragment
    }


    override fun onInitListener() {
        super.onInitListener()
        // dp values become device pixels here, so the EV gesture covers the same physical distance
        // on every screen density.
        evStepPx = AutoSizeUtils.dp2px(requireContext(), EV_PADDING_DP)
        evMarginPx = AutoSizeUtils.dp2px(requireContext(), 10.0f)

    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initTouchListener() {
        // The listener returns true for every event, so it consumes all touches it receives. Only
        // ACTION_UP is acted upon.
        view?.findViewById<CameraView>(R.id.cameraView)?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP && !focusPending) {
                onTapFocus()
                focusPending = false
            }
            true
        }
    }

    open fun updateFacingUi() {}

    open fun updateFlashUi() {}

    open fun focusAt(x: Float, y: Float) {}

    open fun onPreviewSizesReady() {}

    open fun refreshViewfinder() {}

    open fun resetCapture() {}

    /**
     * Flips between the two facings and stores the choice as the strings that onInitData reads
     * back on the next start.
     */
    fun toggleFacing() {
        VibrateUtils.getInstance().vibrate(VibrateUtils.VibrateType.VibrateTiny)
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
        // The new facing reaches the camera before the UI hooks run, so they see the updated
        // state.
        view?.findViewById<CameraView>(R.id.cameraView)?.facing = facing

        updateFacingUi()
        refreshViewfinder()
    }

    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        // Any stored value other than "BACK" or "FRONT" keeps the default back facing.
        val cameraFacing = AppPreferences.instance.cameraFacing
        if ("BACK" == cameraFacing) {
            facing = FacingMode.FACING_BACK
        } else if ("FRONT" == cameraFacing) {
            facing = FacingMode.FACING_FRONT
        }

        // The view gets its configuration before the listener is attached. The UI hooks run in
        // between, once facing and flash are final.
        applyCameraConfig()
        updateFacingUi()
        updateFlashUi()
        setupCameraListener()

        // 监听像素设置变化
        pictureSizeDisposable = RxBus.getInstance()
            .getObservable("CAMERA_KEY_SET_PICTURE_SIZE").subscribe {
                // The event payload is ignored; each event re-reads the HD preference and applies
                // it to the view.
                view?.findViewById<CameraView>(R.id.cameraView)?.hd = AppPreferences.instance.isCameraHd
            }
    }

    private fun applyCameraConfig() {
        // Every camera setting is applied from this fragment's fields, so this is also the place
        // that restores flash and facing on start.
        view?.findViewById<CameraView>(R.id.cameraView)?.size = SizeMode.FULL
        view?.findViewById<CameraView>(R.id.cameraView)?.facing = facing
        view?.findViewById<CameraView>(R.id.cameraView)?.hd = AppPreferences.instance.isCameraHd
        view?.findViewById<CameraView>(R.id.cameraView)?.flash = flashMode
        onViewReady()
    }

    private fun onViewReady() {}

    private fun setupCameraListener() {
        initTouchListener()
        view?.findViewById<CameraView>(R.id.cameraView)?.listener = object : CameraController() {
            override fun onStart() {
                super.onStart()
                FeatureFlags.enabled = false
                onCameraOpened()
            }

            // Turns a vertical drag into an EV change. The drag is ignored, but still consumed,
            // when gestures are off or the viewfinder reports it cannot take a photo.
            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent?,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                if (!gestureEnabled) return true
                if (viewfinderController?.canTakePhoto() == false) {
                    return true
                }
                this@BaseCameraFragment.focusPending = false// 调整 EV 之后，重置点击聚焦标识位
                // The scroll distance is divided by 3, so the EV changes more slowly than the
                // finger moves.
                var offset = evOffset + distanceY / 3f
                var newValue = offset / evStepPx
                if (newValue < MIN_EV) {
                    newValue = MIN_EV
                } else if (newValue > MAX_EV) {
                    newValue = MAX_EV
                }
                // The offset may run past the EV limits by evMarginPx. With evStepPx 60 and
                // evMarginPx 30, the offset stops at 210 while the EV stops at 3.0. The user then
                // has to drag back 30 px before the EV drops below 3.0.
                offset = if (offset < MIN_EV * evStepPx - evMarginPx) {
                    MIN_EV * evStepPx - evMarginPx
                } else if (offset > MAX_EV * evStepPx + evMarginPx) {
                    MAX_EV * evStepPx + evMarginPx
                } else {
                    offset
                }
                evOffset = offset
                val cameraView =
                    this@BaseCameraFragment.view!!.findViewById<CameraView>(R.id.cameraView)
                // Scrolling while pinned at a limit gives the same EV, so the camera and
                // onEvChanged are not called again.
                if (cameraView.ev != newValue) {
                    cameraView.ev = newValue
                    onEvChanged(newValue, true)
                }
                return true
            }

            override fun onFocus(x: Float, y: Float) {
                super.onFocus(x, y)
                // 是否可以进行聚焦
                if (!this@BaseCameraFragment.canFocus(x, y)) {
                    return
                }

                // The viewfinder is refreshed before focusAt runs. The pending flag is set last,
                // after focus has been requested.
                refreshViewfinder()

                focusAt(x, y)

                focusPending = true
            }

            override fun onOptionsChange(options: CameraOptions) {
                super.onOptionsChange(options)
                // The sizes are filtered only for the current facing, and only while that facing's
                // list is empty. A switch to the other facing fills the other list on its own
                // options event.
                if (facing == FacingMode.FACING_BACK && backPictureSizes.isEmpty()) {
                    LogUtils.i("CameraX-Back-Size: " + options.supportedPictureSizes)
                    backPictureSizes.clear()
                    for (size in options.supportedPictureSizes) {
                        val s = size.width.toFloat() / size.height.toFloat()
                        if (s > 0.74f && s < 0.76f) {
                            backPictureSizes.add(
                                Size(size.width, size.height)
                            )
                        }
                    }
                    LogUtils.i("CameraX-Back-Size(3:4): $backPictureSizes")
                }

                if (facing == FacingMode.FACING_FRONT && frontPictureSizes.isEmpty()) {
                    LogUtils.i("CameraX-Front-Size: " + options.supportedPictureSizes)
                    frontPictureSizes.clear()
                    for (size in options.supportedPictureSizes) {
                        val s = size.width.toFloat() / size.height.toFloat()
                        if (s > 0.74f && s < 0.76f) {
                            frontPictureSizes.add(
                                Size(size.width, size.height)
                            )
                        }
                    }
                    LogUtils.i("CameraX-Front-Size(3:4): $frontPictureSizes")
                }
                // 首次强制进行档次检测
                if (AppPreferences.instance.deviceLevel == DeviceLevel.NONE) {
                    if (options.supportedPictureSizes.isNotEmpty() && facing == FacingMode.FACING_BACK) {
                        var maxLength = 0
                        for (size in options.supportedPictureSizes) {
                            maxLength =
                                max(max(maxLength, size.height), size.width)
                        }
                        val level: DeviceLevel
                        if (maxLength >= 6000) {
                            level = DeviceLevel.SUPER
                        } else if (maxLength >= 5000) {
                            level = DeviceLevel.HIGH
                        } else if (maxLength >= 4000) {
                            level = DeviceLevel.MEDIUM
                        } else {
                            level = DeviceLevel.LOW
                        }
                        AppPreferences.instance.deviceLevel = level
                        LogUtils.i("初始化 Device Level: $level, max: $maxLength")
                    }
                }
                // The flash mode is applied again once the options are known.
                view?.findViewById<CameraView>(R.id.cameraView)?.flash = flashMode

                // FeatureFlags.enabled is set to false in onStart and back to true here, after
                // sizes and device level are settled.
                FeatureFlags.enabled = true
                onPreviewSizesReady()
            }

            override fun onError(throwable: Throwable) {
                super.onError(throwable)
                // The error reaches the listener only if a capture registered one; it is reported
                // to Bugly either way.
                if (pictureCallback != null) {
                    pictureCallback!!.onError(throwable)
                }

                BuglyHelper.reportException(throwable)
            }

            override fun onPictureTaken(result: PictureResult?) {
                // Exceptions from result handling, including a null result or missing controller,
                // are logged and passed to the listener as an error, so the camera callback never
                // throws.
                try {
                    handlePictureResult(result)
                } catch (e: Exception) {
                    LogUtils.d(e)
                    pictureCallback?.onError(e)
                }
            }
        }
    }

    fun toggleFlash() {
        VibrateUtils.getInstance().vibrate(VibrateUtils.VibrateType.VibrateTiny)
        SoundManager.invokeIfSupported(R.raw.clicktoolbutton)

        // Only OFF and ON toggle each other. Any other mode is left as is, but it is still pushed
        // to the view and the UI hook still runs.
        when (flashMode) {
            FlashMode.FLASH_OFF -> flashMode = FlashMode.FLASH_ON
            FlashMode.FLASH_ON -> flashMode = FlashMode.FLASH_OFF
            else -> {}
        }

        view?.findViewById<CameraView>(R.id.cameraView)?.flash = flashMode
        updateFlashUi()
    }


    /**
     * Plays feedback and calls the reset and refresh hooks; the capture itself starts in
     * setResultListener.
     */
    fun onShutterClick() {
        VibrateUtils.getInstance().vibrate(VibrateUtils.VibrateType.VibrateTiny)
        SoundManager.invokeIfSupported(R.raw.clicktoolbutton)

        resetCapture()
        refreshViewfinder()
    }

    override fun onDestroy() {
        super.onDestroy()

        view?.findViewById<TakePicTipView>(R.id.takePicTipView)?.release()
        pictureSizeDisposable.dispose()
        // The size lists are emptied, so the next options event would rebuild them. Detaching the
        // camera listener stops callbacks into this fragment.
        backPictureSizes.clear()
        frontPictureSizes.clear()
        pictureCallback = null
        view?.findViewById<CameraView>(R.id.cameraView)?.listener = null
    }

    //  拍照
    override fun setResultListener(photoResultListener: PhotoResultListener) {
        // The listener is stored before takePicture is called, so a result or error raised by that
        // capture is delivered to it.
        view?.findViewById<TakePicTipView>(R.id.takePicTipView)?.show()

        pictureCallback = photoResultListener
        LogUtils.i("CameraX-EV: " + view!!.findViewById<CameraView>(R.id.cameraView).ev)
        AnalyticsUtils.startRecord("CameraX-Photo")
        view?.findViewById<CameraView>(R.id.cameraView)?.takePicture()

        photoOrientation = GyroOrientationManager.getInstance().orientation
    }

    /**
     * Throws when the result or the viewfinder controller is missing; onPictureTaken catches this
     * and forwards it as an error. Orientation and controller are copied before the coroutine
     * starts, so later changes to the fields do not affect this capture.
     */
    fun handlePictureResult(result: PictureResult?) {
        if (result == null)
            throw RuntimeException("take picture result is null!!!")

        val currRenderOrientation = photoOrientation
        val currFinderViewController = viewfinderController
            ?: throw RuntimeException("currFinderViewController is null!!!")
        AnalyticsUtils.endRecord("CameraX-Photo")

        LogUtils.i("CameraX-HD: " + AppPreferences.instance.isCameraHd)
        LogUtils.i("CameraX-Size: width " + result.width + ", height: " + result.height)
        view?.findViewById<CameraView>(R.id.cameraView)?.flash = flashMode
        // File writing and EXIF work run off the main thread. savePhotoInfo and both callbacks
        // are switched back to Main.
        CoroutineScope(Dispatchers.Default).launch {
            AnalyticsUtils.startRecord("[PictureTaken]Total-Handle")

            // Only the final directory level is created if it is missing.
            val tempDir = AppCacheFileUtils.getCacheDir("temp")
            if (!tempDir.exists()) {
                tempDir.mkdir()
            }
            // The controller decides the output path inside the temp directory.
            val photoPath = currFinderViewController.resolvePhotoPath(tempDir)
            val photoFile = File(photoPath)
            // A failure while writing the file or its EXIF is logged and reported, and fires the
            // failure callback. Otherwise savePhotoInfo runs with the file, and its return value
            // decides which callback fires.
            var written = true
            try {
                // The controller's own savePhoto runs only when it reports rotation support, and
                // before the source JPEG is written.
                if (currFinderViewController.supportsRotation()) {
                    currFinderViewController.savePhoto(tempDir)
                }

                // 源文件的保存
                photoFile.createNewFile()
                AnalyticsUtils.startRecord("[PictureTaken]Save-Org")
                BitmapFileWriter.saveJpeg(result.bitmap, photoFile.absolutePath)
                AnalyticsUtils.endRecord("[PictureTaken]Save-Org")

                // 拷贝 EXIF
                val exif = result.exif
                // The camera's EXIF, if any, is copied onto the newly written JPEG before the tags
                // below are edited.
                exif?.let { FileCopyHelper.copyExifToFile(File(photoPath), it) }


                val picBmp = result.bitmap
                LogUtils.i("OriginPicBmp, width: " + picBmp.width
                        + " height: " + picBmp.height)

                // The file is reopened to add GPS data. The dimension tags are set from the bitmap
                // that was written, and fixed software and description tags are added before
                // saving.
                val picExif = ExifInterface(photoFile.absolutePath)
                val exif2 = FileCopyHelper.addGpsLocation(picExif)
                exif2.setAttribute(
                    ExifInterface.TAG_PIXEL_X_DIMENSION,
                    picBmp.width.toString()
                )
                exif2.setAttribute(
                    ExifInterface.TAG_IMAGE_WIDTH,
                    picBmp.width.toString()
                )
                exif2.setAttribute(
                    ExifInterface.TAG_PIXEL_Y_DIMENSION,
                    picBmp.height.toString()
                )
                exif2.setAttribute(
                    ExifInterface.TAG_IMAGE_LENGTH,
                    picBmp.height.toString()
                )
                exif2.setAttribute(ExifInterface.TAG_SOFTWARE, "Snaplet")
                exif2.setAttribute(
                    ExifInterface.TAG_IMAGE_DESCRIPTION,
                    "Shot with Snaplet Camera."
                )
                exif2.setAttribute(ExifInterface.TAG_ORIENTATION, "1") // 1 没有旋转
                exif2.saveAttributes()
                AnalyticsUtils.endRecord("[PictureTaken]Total-Handle")
            } catch (e: Exception) {
                LogUtils.i("CameraX-Photo-Bitmap Error: $e")
                BuglyHelper.reportException(e)
                written = false
            }
            // When writing failed, the && skips savePhotoInfo entirely. It runs on Main with the
            // file and the same orientation passed for both arguments.
            val saved = withContext(Dispatchers.Main) {
                written && currFinderViewController.savePhotoInfo(
                    photoFile,
                    currRenderOrientation,
                    currRenderOrientation
                )
            }
            // On success the listener gets the controller's render photos. On failure it gets an
            // empty list flagged false, and the focus animation is played out with false.
            if (saved) {
                withContext(Dispatchers.Main) {
                    pictureCallback?.onPhotoResult(currFinderViewController.getRenderPhotos())
                }
            } else {
                withContext(Dispatchers.Main) {
                    pictureCallback?.onPhotoResult(ArrayList(), false)
                    currFinderViewController?.animateFocusOut(false)
                }
            }
        }
    }

    /**
     * Returns the EV text shown in ev_view, or "+0.0" when that view is not present.
     */
    override fun getFilterName(): String {
        return view?.findViewById<EvView>(R.id.ev_view)?.getEv() ?: "+0.0"
    }

    /**
     * With no viewfinder controller the fragment counts as ready; otherwise the controller's
     * focus-tip support decides.
     */
    override fun isReady(): Boolean {
        return if (viewfinderController == null) {
            true
        } else viewfinderController!!.supportsFocusTip()
    }
}
