/*
 * Schedules a repeating system alarm that sends the refresh broadcast, with its period taken from
 * the refresh_interval_time config. init starts a task, delayed by one second, that sets the alarm
 * and then registers for changes to that key. Each change re-arms the alarm with the new period.
 * Because the PendingIntent always uses the same request code, each re-arm cancels and replaces
 * the earlier alarm.
 */
package tv.athena.config.manager.trigger

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.event.ConfigKeyChangedCallBack
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.TimeUtils
import tv.athena.util.taskexecutor.CoroutinesTask

/**
 * DESC：定时刷新（使用系统闹钟）
 *
 * 注意：Android 5.0 及以上版本，Doze 模式可能会延迟 AlarmManager 的提醒，
 * 甚至可能出现严重延迟（数小时）的情况。
 */
class RefreshConfigTimer {

    private val JOB_ID_REFRESH_CONFIG: Int = 11112222 //定时刷新

    private var mHadInit = false

    @SuppressLint("CheckResult")
    private fun asyncInit() {

        CoroutinesTask({
            setRepeatingAlarm()             //设置闹钟
            registerConfigChangedEvent()    //刷新时间间隔，可以动态配置，需要监听动态配置的更新
        }).runDelay(1000)
    }

    private fun registerConfigChangedEvent() {
        //刷新时间间隔，可以动态配置，需要监听动态配置的更新
        KLog.i("AppConfig", "register Key %s Changed Event! ", "refresh_interval_time")
        AppConfig.registerKeyChanged("refresh_interval_time", object : ConfigKeyChangedCallBack {
            override fun keyChanged(valuse: String) {
                KLog.i("AppConfig", "Key %s Changed! ", "refresh_interval_time")
                setRepeatingAlarm()
            }
        })
    }

    /**
     * 设置闹钟，可指定时间间隔
     */
    private fun setRefreshConfigAlarm(context: Context) {

        KLog.i("AppConfig", "set repeating refresh config Alarm  ")

        val intent = Intent(RefreshConfigReceiver.ACTION_REFRESH_INTENT)
        val pendingIntent = PendingIntent.getBroadcast(context,
                JOB_ID_REFRESH_CONFIG, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // The config value is in seconds. With the default of 6 hours (21,600 s), the period is
        // 21,600,000 ms.
        val millis = AppConfig.getLong("refresh_interval_time", TimeUtils.HOURS.toSeconds(6)) * 1000

        am.cancel(pendingIntent)

        // AlarmManager.RTC does not wake the device. The first trigger time is now, so every
        // re-arm also fires a refresh right away.
        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), millis, pendingIntent)

    }

    /**
     * 设置闹钟，可指定时间间隔
     */
    private fun setRepeatingAlarm() {

        // If the app context is not set yet, no alarm is scheduled.
        RuntimeInfo.sAppContext?.let {
            setRefreshConfigAlarm(it)
        }

    }

    /**
     * 初始化
     */
    fun init() {
        // Later calls return without scheduling a second task.
        if (!mHadInit) {
            mHadInit = true
            asyncInit()
        }
    }

}
