/*
 * Declares the camera operations an implementation must provide: size, zoom, exposure, flash,
 * facing and picture-size changes, capture, an HD toggle, and teardown.
 */
package app.camera

import com.yy.android.ofcamerarender.ofcamera.controls.FacingMode
import com.yy.android.ofcamerarender.ofcamera.controls.FlashMode
import com.yy.android.ofcamerarender.ofcamera.controls.SizeMode

/**
 * 相机操作
 * 设置调整 相机的闪光灯等各种效果
 */
interface CameraControl {

    ///////////////////////////////////////////////////////////////////////
    // 设置调整 相机的闪光灯等各种效果
    ///////////////////////////////////////////////////////////////////////
    fun changeSize(size : SizeMode)
    fun changeZoom(zoom: Float)
    fun changeEv(ev: Float)
    fun changeFlash(flash: FlashMode)
    fun changeFace(face: FacingMode)
    fun setPictureSize(pictureSize: Int)
    /**
     * Returns nothing, so a captured picture has to be delivered through some other path.
     */
    fun takePicture()
    fun destroy()

    /**
     * 设置为高清模式
     */
    fun switchHD(enabled : Boolean)
}
