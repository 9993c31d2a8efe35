/*
 * Abstract camera view base that holds exposure, flash, zoom, facing, size and HD settings, and
 * each setter stores the value and then forwards it to its matching change method. At construction
 * it computes maxSize from device memory, brand and model. reset returns exposure, flash and zoom
 * to their defaults through those same setters and refocuses on the view's center.
 */
package com.yy.android.ofcamerarender.ofcamera.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.camera.CameraControl
import app.camera.CameraController
import app.effect.config.Effect2
import app.render.core.lib.base.util.DeviceCheck
import app.util.DeviceInfo
import com.yy.android.ofcamerarender.ofcamera.controls.FacingMode
import com.yy.android.ofcamerarender.ofcamera.controls.FlashMode
import com.yy.android.ofcamerarender.ofcamera.controls.SizeMode

abstract class BaseCameraView(context: Context, attrs: AttributeSet)
    : FrameLayout(context, attrs), CameraControl {

    var maxSize = 0

    var hd = false
        set(value) {
            // The value is stored before the change method is called, so that method sees the new
            // value if it reads the property.
            field = value
            switchHD(value)
        }

    var ev = 0f
        set(value) {
            field = value
            changeEv(value)
        }

    var flash = FlashMode.DEFAULT
        set(value) {
            field = value
            changeFlash(value)
        }

    var zoom = 0f
        set(value) {
            field = value
            changeZoom(value)
        }

    var facing = FacingMode.DEFAULT
        set(value) {
            field = value
            changeFace(value)
        }

    var size = SizeMode.DEFAULT
        set(value) {
            field = value
            changeSize(value)
        }

    var listener: CameraController? = null

    abstract fun setPreviewByOFFilters(ofLiveList: List<Effect2>?)
    abstract fun setFocus(x: Float, y: Float)

    /**
     * This runs during construction while hd is still false, so the HD branch in
     * initCameraPictureSize is skipped at that point.
     */
    init {
        initCameraPictureSize()
    }

    fun reset() {
        ev = 0f
        flash = FlashMode.DEFAULT
        zoom = 0f
        // Before layout the measured size is zero, so focus goes to (0, 0).
        setFocus(measuredWidth / 2f, measuredHeight / 2f)
    }

    /**
     * True when any of the three device checks matches.
     */
    val customCameraFlashModeDevice: Boolean
        get() = DeviceCheck.isSpecialDeviceOne()
                || DeviceCheck.isSpecialDeviceTwo()
                || DeviceCheck.isSpecialDeviceThree()


    fun initCameraPictureSize() {
        val totalMemory = DeviceInfo.getTotalMemoryMb()
        var suggestSize: Int
        // Example: a reading of 3 gives 2600. With hd on and a brand other than Sony or OPPO, it
        // becomes 3600.
        if (totalMemory <= 2) {
            suggestSize = 1800
        } else if (totalMemory <= 4) {
            suggestSize = 2600
        } else {
            suggestSize = 3500
        }
        if (hd) {
            // HD raises the size, with fixed values for some device models
            val brand = DeviceInfo.getBrand()
            if (brand == "Sony") {
                val model = DeviceInfo.getModel()
                if (model.contains("J9") || model.contains("XQ")) {
                    suggestSize = 4100
                } else if (model.contains("G8")) {
                    suggestSize = 5100
                } else {
                    suggestSize += 1000
                }
            } else if (brand == "OPPO") {
                val model = DeviceInfo.getModel()
                if (model.contains("A57")) {
                    suggestSize = 3200
                } else {
                    suggestSize += 1000
                }
            } else {
                suggestSize += 1000
            }
        }
        // This runs after the HD step, so a Meizu PRO 5 model gets 2700 whether hd is set or not.
        if (DeviceInfo.getBrand() == "Meizu") {
            val model = DeviceInfo.getModel()
            if (model.contains("PRO 5")) {
                suggestSize = 2700
            }
        }
        maxSize = suggestSize
    }

}
