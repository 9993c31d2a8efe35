/*
 * Turns orientation sensor readings into four Angle buckets and notifies every registered callback
 * when the bucket changes. All state lives in this singleton. enableOrientation must run with a
 * context before readings arrive, and disableOrientation stops them and drops the listener.
 */
package app.camera.util2

import android.content.Context
import android.view.OrientationEventListener
import com.pririvia.camera.camera.util.Angle

object OrientationUtils{

    private const val TAG = "OrientationUtils"

    /**
     * Starts at ROTATE_0, so the first upright reading notifies nobody.
     */
    var currentAngle = Angle.ROTATE_0


    private val listeners : MutableList<OrientationCallback> = mutableListOf()

    /**
     * 监听方向
     */
    private var orientationListener: OrientationEventListener? = null

    // 手机旋转大于一定角度的一个临界值
    private const val ORIENTATION_THRESHOLD = 45

    private fun startListening(context: Context){
        orientationListener = object : OrientationEventListener(context,
            android.hardware.SensorManager.SENSOR_DELAY_NORMAL
        ) {
            override fun onOrientationChanged(orientation: Int) {
                // ORIENTATION_UNKNOWN is reported when the device lies roughly flat, and such
                // readings keep the current angle.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }
                // Branches are tried in order, so shared edges go to the earlier one. For example,
                // 20 or 350 gives ROTATE_0, 100 gives ROTATE_270, 180 gives ROTATE_180 and 270
                // gives ROTATE_90, while 45 gives ROTATE_0 and 225 gives ROTATE_90.
                val angle = when{
                    orientation >= 360 - ORIENTATION_THRESHOLD
                            || orientation <= ORIENTATION_THRESHOLD -> Angle.ROTATE_0
                    orientation <= 360 - ORIENTATION_THRESHOLD
                            && orientation >= 180 + ORIENTATION_THRESHOLD -> Angle.ROTATE_90
                    orientation <= 180 - ORIENTATION_THRESHOLD
                            && orientation >= ORIENTATION_THRESHOLD -> Angle.ROTATE_270
                    orientation <= 180 + ORIENTATION_THRESHOLD
                            && orientation >= 180 - ORIENTATION_THRESHOLD -> Angle.ROTATE_180
                    else -> return
                }
                // Repeated readings in the same bucket are ignored, so callbacks fire only on a
                // change.
                if (angle == currentAngle) return
                currentAngle = angle
                for (listener in listeners){
                    listener.onAngleChanged(currentAngle)
                }
            }
        }
    }

    fun addListener(listener: OrientationCallback) {
        listeners.add(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }


    fun removeListener(listener: OrientationCallback) {
        listeners.remove(listener)
    }

    fun disableOrientation() {
        if (orientationListener != null) {
            orientationListener!!.disable()
            orientationListener = null
        }
    }

    fun enableOrientation(context: Context) {

        startListening(context)

        // canDetectOrientation is false when the device has no usable sensor, and in that case the
        // listener stays disabled.
        if (orientationListener!!.canDetectOrientation()
        ) {
            orientationListener!!.enable()
        } else {
            orientationListener!!.disable()
        }
    }

    interface OrientationCallback {
        /**
         * angle [Angle] of the device rotated.
         */
        fun onAngleChanged(angle: Angle)
    }
}
