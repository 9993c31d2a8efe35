/*
 * Reports whether the device is moving by comparing consecutive linear-acceleration readings
 * against a threshold. start registers the sensor listener and resets the baseline. The first
 * event after that only records values, and each later event calls onStill or onMoving and then
 * stores the new values. stop unregisters and reports still, and release also drops every
 * reference, so start can no longer register afterwards.
 */
package app.camera.filter

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.abs

/**
 * 通过SensorManager来侦测设备是否有运动。
 * 当SensorEventListener回调时就会检测是否有明显的坐标数据的变化，如果变化幅度超过阈值，
 * 那么就判定设备处于移动状态
 */
class MotionDetector(context: Context) {

    companion object {
        /**
         * Acceleration difference per axis in m/s², because the sensor is
         * TYPE_LINEAR_ACCELERATION.
         */
        const val DEFAULT_THRESHOLD = 0.2f
    }

    private var lastX = 0f
    private var lastY = 0f
    private var lastZ = 0f
    /**
     * When false, the next event becomes the baseline and fires no callback.
     */
    private var initialized = false
    private var threshold = DEFAULT_THRESHOLD
    private var sensorManager: SensorManager? =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var sensor: Sensor? = sensorManager?.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
    private var listener: MotionListener? = null
    private var sensorListener: SensorEventListener? = object : SensorEventListener {
        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }

        override fun onSensorChanged(event: SensorEvent) {
            val values = event.values ?: return
            if (values.size < 3) {
                return
            }

            // 初始化
            if (!initialized) {
                lastX = values[0]
                lastY = values[1]
                lastZ = values[2]
                initialized = true
                return
            }
            // 判断是否移动
            val xChanged = abs(lastX - values[0]) > threshold
            val yChanged = abs(lastY - values[1]) > threshold
            val zChanged = abs(lastZ - values[2]) > threshold
            if (!xChanged && !yChanged && !zChanged)
                listener?.onStill()
            else
                listener?.onMoving()
            // Storing every sample means slow drift made of small steps keeps reporting still.
            lastX = values[0]
            lastY = values[1]
            lastZ = values[2]
        }
    }

    fun start() {
        // Resetting here makes each session begin from a fresh baseline.
        initialized = false
        sensorManager?.registerListener(
            sensorListener ?: return,
            sensor,
            SensorManager.SENSOR_DELAY_UI
        )
    }

    /**
     * 停止并且释放变量
     */
    fun release() {
        stop()
        sensorListener = null
        sensorManager = null
        sensor = null
        listener = null
    }

    /**
     * 设置阈值，不超过当前阈值就判定没有移动
     */
    fun setThreshold(threshold: Float) {
        this.threshold = threshold
    }

    /**
     * 设置监听
     */
    fun setListener(listener: MotionListener) {
        this.listener = listener
    }

    /**
     * 取消监听
     */
    fun stop() {
        sensorManager?.unregisterListener(sensorListener)
        // onStill fires on every stop, even if the sensor was never registered.
        listener?.onStill()
        initialized = false
    }

    /**
     * 移动监听
     */
    interface MotionListener {
        fun onStill()

        fun onMoving()
    }
}
