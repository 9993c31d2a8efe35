/*
 * Base listener for camera events, where subclasses pick which callbacks to handle. Only
 * onPictureTaken must be implemented. Every other method has a default that does nothing, apart
 * from the two gesture callbacks, which return fixed answers.
 */
package app.camera

import android.view.MotionEvent
import app.result.OFPictureResult
import com.otaliastudios.cameraview.CameraOptions
import com.yy.android.ofcamerarender.ofcamera.controls.FacingMode
import com.yy.android.ofcamerarender.ofcamera.controls.FlashMode

/**
 * 对于回调 可以允许进行过滤部分的回掉
 */
abstract class CameraController {

    /**
     * The result is nullable, so implementations must cope with a capture that produced no
     * picture.
     */
    abstract fun onPictureTaken(result: OFPictureResult?)

    /**
     * Defaults to true, so a down event counts as handled unless a subclass overrides it.
     */
    open fun onDown(event: MotionEvent?): Boolean {
        return true
    }

    /**
     * Defaults to false, so scrolls count as unhandled unless a subclass overrides it.
     */
    open fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    open fun onTouch(event: MotionEvent?) {}
    open fun onEv(ev: Float) {}
    open fun onFocus(x: Float, y: Float) {}
    open fun onZoom(zoom: Float) {}

    ///////////////////////////////////////////////////////////////////////
    // listeners
    ///////////////////////////////////////////////////////////////////////
    open fun onOptionsChange(options: CameraOptions) {}
    open fun onFaceChange(mode: FacingMode) {}
    open fun onFlashChange(mode: FlashMode) {}
    open fun onError(e: Throwable) {}
    open fun onStart() {}
}
