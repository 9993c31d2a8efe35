/*
 * Wraps a third-party camera preview in a frame layout and passes its gestures, camera events and
 * control changes to the listener inherited from the base view. The init block builds the gesture
 * detector, initialises OFRender, creates the inner camera with audio off and its own permission
 * requests disabled, attaches the camera listener and a FilterManager, then applies the default
 * size mode and picture size. A capture records the current orientation. When the picture arrives,
 * the size mode sets the crop size, the crop runs on the IO dispatcher, and the result reaches the
 * listener on main. Layout changes call changeSize, and destroy releases the camera so later
 * camera calls do nothing.
 */
package com.yy.android.ofcamerarender.ofcamera.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout

import androidx.fragment.app.FragmentActivity

import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.size.AspectRatio
import com.otaliastudios.cameraview.size.SizeSelectors
import com.yy.android.ofcamerarender.ofcamera.controls.FacingMode
import com.yy.android.ofcamerarender.ofcamera.controls.FlashMode
import com.yy.android.ofcamerarender.ofcamera.controls.SizeMode
import com.yy.android.ofcamerarender.ofcamera.utils.OFPictureTakenHandler
import com.yy.android.ofcamerarender.ofrender.OFRender

import app.effect.config.Effect2
import app.filter.FilterManager
import app.log.logSimpleNameInfo
import app.util.LayoutDefaults

import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CameraView(context: Context, attr: AttributeSet) : BaseCameraView(context, attr) {

    private var mCamera: com.otaliastudios.cameraview.CameraView? = null

    private var mRealtimeController: FilterManager? = null

    private val gestureDetector: GestureDetector

    /**
     * Orientation copied from mOrientation when a capture starts. It is passed to the crop as the
     * rotation, so a turn after the shutter does not change the result.
     */
    private var captureOrientation = 0

    /**
     * Last orientation reported by the camera listener.
     */
    private var mOrientation = 0

    /**
     * Last non-empty list given to setPreviewByOFFilters, or null after a reset.
     */
    private var ofRenderEntities: List<Effect2>? = null

    private val cameraListener = object : CameraListener() {
        override fun onCameraOpened(options: CameraOptions) {
            super.onCameraOpened(options)
            listener?.onOptionsChange(options)
        }

        override fun onPictureTaken(result: PictureResult) {
            super.onPictureTaken(result)
            // Restores the chosen flash mode, which undoes the torch set by the custom flash path
            // in takePicture.
            resetFlash()
            var pictureWidth = result.size.width
            var pictureHeight = result.size.height
            // Crop size from the size mode. For a 3000x4000 picture, SIZE_1_1 gives 3000x3000.
            // FULL on a 1080x2340 view first gives a height of 6500, which exceeds 4000, so it is
            // capped to 4000x1846. Any other mode keeps the height and divides it by the ratio, so
            // 1.333 gives 3000x4000.
            when (size) {
                SizeMode.SIZE_1_1 -> {
                    pictureWidth = min(pictureWidth, pictureHeight)
                    pictureHeight = pictureWidth
                }
                SizeMode.FULL -> {
                    pictureHeight =
                        (pictureWidth.toFloat() / measuredWidth * measuredHeight).toInt()
                    if (pictureHeight > result.size.height) {
                        pictureHeight = result.size.height
                        pictureWidth =
                            (pictureHeight.toFloat() / measuredHeight * measuredWidth).toInt()
                    }
                }
                else -> {
                    pictureWidth = (pictureHeight / size.value).toInt()
                }
            }
            // Front-camera pictures are flipped horizontally during the crop.
            val mirrorX = if (facing == FacingMode.FACING_FRONT) -1f else 1f
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    val pictureResult = withContext(Dispatchers.IO) {
                        // Any error thrown by the crop or by await is caught below and sent to
                        // onError instead of onPictureTaken.
                        OFPictureTakenHandler.handleCropAsync(
                            facing,
                            result.data,
                            pictureWidth,
                            pictureHeight,
                            captureOrientation.toFloat(),
                            mirrorX,
                            1f
                        ).await()
                    }
                    listener?.onPictureTaken(pictureResult)
                } catch (e: Throwable) {
                    listener?.onError(e)
                }
            }
        }

        override fun onOrientationChanged(i: Int) {
            super.onOrientationChanged(i)
            mOrientation = i
        }

        override fun onPictureShutter() {
            super.onPictureShutter()
            listener?.onStart()
        }

        override fun onCameraError(exception: CameraException) {
            super.onCameraError(exception)
            listener?.onError(exception)
        }
    }

    init {
        gestureDetector =
            GestureDetector(context, object : GestureDetector.OnGestureListener {

                override fun onShowPress(e: MotionEvent?) {
                }

                override fun onSingleTapUp(e: MotionEvent?): Boolean {
                    // A null event is not handled, so the tap is reported as unconsumed.
                    if (e == null) return false
                    val x = e.rawX
                    val y = e.rawY
                    // Passes screen coordinates, which setFocus converts to camera-local ones.
                    setFocus(x, y)
                    listener?.onFocus(x, y)
                    return true
                }

                override fun onDown(e: MotionEvent?): Boolean {
                    return listener?.onDown(e) ?: false
                }

                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent?,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    return false
                }

                override fun onScroll(
                    e1: MotionEvent?,
                    e2: MotionEvent?,
                    distanceX: Float,
                    distanceY: Float
                ): Boolean {
                    return listener?.onScroll(e1, e2, distanceX, distanceY) ?: false
                }

                override fun onLongPress(e: MotionEvent?) {
                }

            })

        // Initialised before the inner camera and its FilterManager are created.
        OFRender.init(context)

        mCamera = com.otaliastudios.cameraview.CameraView(context).apply {
            setAudio(Audio.OFF)
            // The library will not ask for camera permission, so the host must grant it first.
            setRequestPermissions(false)
            addCameraListener(cameraListener)
            // The filter manager is bound to this camera instance and drives its preview filters.
            mRealtimeController = FilterManager(this)
        }

        addView(
            mCamera,
            FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT).apply {
                gravity = Gravity.CENTER
            }
        )

        // Sets the default mode before the first layout pass, so onSizeChanged has a mode to
        // apply.
        size = SizeMode.DEFAULT
        setPictureSize(maxSize)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as? FragmentActivity)?.let {
            // The camera is bound to a lifecycle only when the context is a FragmentActivity. Any
            // other context gets no lifecycle binding here.
            mCamera?.setLifecycleOwner(it)
        }
    }

    private fun resetFlash() {
        mCamera?.flash = when (flash) {
            FlashMode.FLASH_ON -> Flash.ON
            FlashMode.FLASH_AUTO -> Flash.AUTO
            else -> Flash.OFF
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // A null event is routed to the base onTouchEvent.
        if (ev == null) return super.onTouchEvent(ev)
        // super.dispatchTouchEvent is never called, so child views, including the inner camera,
        // receive no touches. Only the detector's result is returned.
        val handle = gestureDetector.onTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_UP) {
            listener?.onTouch(ev)
        }
        return handle
    }

    override fun changeEv(value: Float) {
        mCamera?.exposureCorrection = value
        listener?.onEv(value)
    }

    override fun changeFace(mode: FacingMode) {
        // Main.immediate runs the block at once when already on the main thread, and posts it
        // otherwise.
        CoroutineScope(Dispatchers.Main.immediate).launch {
            mCamera?.apply {
                facing = when (mode) {
                    FacingMode.FACING_FRONT -> Facing.FRONT
                    else -> Facing.BACK
                }
            }
            reset()
            listener?.onFaceChange(mode)
        }
    }

    override fun changeFlash(mode: FlashMode) {
        when (mode) {
            FlashMode.FLASH_ON -> mCamera?.flash = Flash.ON
            FlashMode.FLASH_AUTO -> mCamera?.flash = Flash.AUTO
            else -> mCamera?.flash = Flash.OFF
        }
        listener?.onFlashChange(mode)
    }

    override fun changeSize(mode: SizeMode) {
        CoroutineScope(Dispatchers.Main.immediate).launch {
            val params = mCamera?.layoutParams ?: return@launch
            // FULL fills the parent and reports the camera's current measured size as the preview
            // size.
            if (size == SizeMode.FULL) {
                params.width = MATCH_PARENT
                params.height = MATCH_PARENT
                mRealtimeController?.setPreviewSize(
                    mCamera?.measuredWidth ?: 0,
                    mCamera?.measuredHeight ?: 0
                )
            } else {
                // Width comes from the layout params, then the measured width, then the default.
                // Height is the ratio times that width, so 1080 at 1.333 gives 1440. A
                // non-positive height falls back to the measured height, then the default.
                var width =
                    if (params.width <= 0 && measuredWidth <= 0) LayoutDefaults.defaultWidth()
                    else if (params.width <= 0) measuredWidth.toFloat() else params.width.toFloat()
                var height = mode.value * width
                if (height <= 0f && measuredHeight <= 0) {
                    height = LayoutDefaults.defaultHeight()
                } else if (height <= 0f) height = measuredHeight.toFloat()
                params.height = height.toInt()
                mRealtimeController?.setPreviewSize(width.toInt(), params.height)
            }
            // Reassigning the params triggers a new layout of the inner camera.
            mCamera?.layoutParams = params
        }
    }

    override fun changeZoom(value: Float) {
        mCamera?.zoom = value
        listener?.onZoom(value)
    }

    override fun takePicture() {
        // On devices with custom flash, the torch lights the scene for 1200 ms before the shot.
        // The orientation is recorded after takePicture is called.
        if (customCameraFlashModeDevice && flash == FlashMode.FLASH_ON) {
            logSimpleNameInfo(this, "自定义闪光灯模式")
            //自定义闪光灯
            mCamera?.flash = Flash.TORCH

            postDelayed({
                mCamera?.takePicture()
                captureOrientation = mOrientation
            }, 1200)
        } else {

            captureOrientation = mOrientation

            mCamera?.takePicture()
        }
    }

    override fun setFocus(x: Float, y: Float) {
        val camera = mCamera ?: return
        val rect = Rect()
        getGlobalVisibleRect(rect)
        // Converts screen coordinates to the camera's coordinates by subtracting this view's
        // global offset and the camera's offset inside it. A tap at (540, 1000) with the view's
        // top at 200 gives (540, 800).
        val changeX = x - rect.left - camera.left
        val changeY = y - rect.top - camera.top
        // The bounds are strict, so a tap exactly on an edge is reported as an error.
        if (changeX > 0 && changeX < camera.width && changeY > 0 && changeY < camera.height) {
            try {
                camera.startAutoFocus(changeX, changeY)
            } catch (e: Exception) {
                listener?.onError(e)
            }
        } else {
            listener?.onError(IllegalArgumentException("focusX:$changeX, focusY:$changeY is not in CameraView"))
        }
    }

    override fun setPreviewByOFFilters(ofLiveList: List<Effect2>?) {
        // Both null and an empty list clear the filters.
        if (ofLiveList.isNullOrEmpty()) {
            //重置滤镜为空
            ofRenderEntities = null
            mRealtimeController?.resetFilter()
        } else {
            ofRenderEntities = ofLiveList
            mRealtimeController?.setFilters(ofLiveList)
        }
    }

    /**
     * The flag is ignored. The picture size is re-derived from maxSize after initCameraPictureSize
     * runs.
     */
    override fun switchHD(result: Boolean) {
        initCameraPictureSize()
        setPictureSize(maxSize)
    }

    override fun setPictureSize(size: Int) {
        // The combined selector keeps sizes within 0.02 of 3:4 and no taller than size, then picks
        // the biggest of those.
        val aspectSelector = SizeSelectors.maxHeight(size)
        val ratioSelector = SizeSelectors.aspectRatio(AspectRatio.of(3, 4), 0.02f)
        val filter = SizeSelectors.and(
            ratioSelector,
            aspectSelector, SizeSelectors.biggest()
        )
        mCamera?.setPictureSize(filter)
    }

    override fun onSizeChanged(width: Int, height: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(width, height, oldw, oldh)
        logSimpleNameInfo(this, "size: width:$width, height:$height")
        // Re-applies the current mode whenever this view's size changes.
        changeSize(size)
    }

    override fun destroy() {
        mCamera?.apply {
            // The listener is removed before closing, so close produces no callbacks here.
            removeCameraListener(cameraListener)
            close()
            destroy()
        }
        // Once cleared, every mCamera call in this class does nothing.
        mCamera = null
    }
}
