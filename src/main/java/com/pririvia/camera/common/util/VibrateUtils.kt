/*
 * Plays short haptic patterns for named UI events through one shared instance. vibrate checks the
 * user's vibration preference, fetches the system Vibrator from the app context on first use,
 * cancels any ongoing vibration and then plays the pattern for the given type. Below API 26 it
 * plays a plain duration in milliseconds; from 26 on it plays a VibrationEffect. The companion
 * hands out the same lazily created instance under several names.
 */
package com.pririvia.camera.common.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import app.device.AppPreferences
import com.pririvia.camera.base.app.RuntimeContext

class VibrateUtils {
    private var vibrator: Vibrator? = null

    enum class VibrateType {
        VibrateOpenCameraFilmBox,
        VibrateNormal,
        VibrateTiny,
        // 生成长图
        VibrateMakeLordeVo,
        // 个人页活动卷拖动
        VibratePersonPageFilmDrag,
    }

    private fun getVibrator() : Vibrator {
        // The service is looked up once and cached, and later calls reuse it.
        if (vibrator == null){
            vibrator = RuntimeContext.getAppContext().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
        return vibrator!!
    }

    fun vibrate(type: VibrateType?) {
        // Returning here also leaves any running pattern untouched, since cancel is never reached.
        if (!AppPreferences.instance.isVibration) return
        val vibrator = getVibrator()
        // Cancelling first makes a new pattern replace one still playing instead of overlapping
        // it.
        vibrator.cancel()
        when(type) {
            VibrateType.VibrateNormal -> {
                if (Build.VERSION.SDK_INT < 26) {
                    vibrator.vibrate(50)
                } else {
                    // Timings and amplitudes pair by index: 0 ms at amplitude 0, then 50 ms at 200
                    // out of 255; a repeat of -1 plays it once.
                    vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 50), intArrayOf(0, 200), -1))
                }
            }
            VibrateType.VibrateTiny ->{
                if (Build.VERSION.SDK_INT < 26) {
                    vibrator.vibrate(20)
                } else {
                    vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 20), intArrayOf(0, 100), -1))
                }
            }
            VibrateType.VibrateOpenCameraFilmBox -> {
                if (Build.VERSION.SDK_INT < 26) {
                    vibrator.vibrate(100)
                } else {
                    // Gives a 15 ms pulse at full 255, a 150 ms pause, then a 10 ms pulse at 50.
                    vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 15,150,10), intArrayOf(0, 255,0,50), -1))
                }
            }
            VibrateType.VibrateMakeLordeVo -> {
                if (Build.VERSION.SDK_INT < 26) {
                    vibrator.vibrate(200)
                } else {
                    // A repeat index of 0 loops until cancelled, playing 20 ms at 30 then 20 ms at
                    // 10 each round, so callers end it with cancelVibration; below API 26 it is a
                    // single 200 ms buzz.
                    vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 20,0,20), intArrayOf(0, 30,0,10), 0))
                }
            }
            VibrateType.VibratePersonPageFilmDrag -> {
                if (Build.VERSION.SDK_INT < 26) {
                    vibrator.vibrate(35)
                } else {
                    // A single 35 ms pulse at amplitude 100 out of 255.
                    vibrator.vibrate(VibrationEffect.createOneShot(35, 100))
                }
            }
            // A null type still cancels any running vibration above, but plays nothing.
            null -> {}
        }
    }

    fun cancelVibration() {
        val vibrator = getVibrator()
        vibrator.cancel()
    }

    private object SingletonHolder {
        /**
         * A Kotlin object is initialised on first access, so the instance is created only when
         * first requested.
         */
        private val instance = VibrateUtils()
        fun getInstance() = instance
    }

    companion object {
        const val TAG = "MediaUtils"
        fun getInstance() = SingletonHolder.getInstance()

        // Other names callers use for the same instance.
        val instance: VibrateUtils
            /**
             * JvmName keeps this getter from clashing on the JVM with getInstance, and keeps the
             * one below from clashing with getVibrator.
             */
            @JvmName("instanceValue") get() = getInstance()

        val vibrator: VibrateUtils
            @JvmName("vibratorValue") get() = getInstance()

        fun getVibrator(): VibrateUtils = getInstance()
    }
}
