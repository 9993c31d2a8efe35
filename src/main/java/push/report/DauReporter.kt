/*
 * Reports a daily-active event and remembers the day it was sent by storing a yyyyMMdd string in
 * preferences. reportDauDelayed waits two seconds on ThreadUtils and then calls reportDauIfNewDay.
 * That method returns early when the stored date equals today's. Otherwise it sends the event
 * through StatisticsDispatcher and then saves today's date.
 */
package push.report

import android.content.Intent
import app.file.PreferenceUtil
import app.stats.StatisticsDispatcher
import app.thread.ThreadUtils
import com.pririvia.push.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import tv.athena.klog.api.KLog

object DauReporter {

    const val TAG = "DauDateUtils"
    /**
     * 判断当天是否上报过（检查本地存储的日期）
     */
    fun isReportedToday(): Boolean {

        // Locale.US keeps the digits ASCII, so the stored string and the current one compare equal
        // whatever the device locale is; the date follows the device time zone.
        val cloneDate = SimpleDateFormat(
            "yyyyMMdd",
            Locale.US
        ).format(Date())
        val todayDateStr: String? =
            PreferenceUtil.getStringRes(R.string.pre_key_report_push_dau_date)
        // A missing or null stored value never matches, so the first run reports.
        return cloneDate == todayDateStr
    }

    fun reportDauDelayed(intent: Intent?) {
        // Delay is 2000 ms; the intent is captured and read only when the task runs.
        ThreadUtils.executeAfterDelay({
            reportDauIfNewDay(intent);
        }, 2000)
    }

    fun reportDauIfNewDay(intent: Intent?) {

        if (isReportedToday()) {
            KLog.i(TAG, "同一天:true");
            return
        }
        reportDau(intent);
        // The date is saved only after reporting, so later calls on the same day return early.
        saveDauDate();
    }


    /**
     * 上报日活事件，参数取自 intent 的 action 与 type
     */
    fun reportDau(intent: Intent?) {
        val action = intent?.getStringExtra("action")
        val deeplinkSource = intent?.getStringExtra("type")
        // Substring match, so the tag counts anywhere in the action; a null action gives false.
        val hasPushTag = action?.contains("&action_tag=push")==true
        KLog.i(TAG,"action = $action，hasPushTag:$hasPushTag")
        println("action = $action，hasPushTag:$hasPushTag")
        val map = HashMap<String, String>()
        // Branch order matters: the push tag wins over a deeplink type. For example, action
        // "a&action_tag=push" with type "b" gives key1 "2".
        when {
            hasPushTag -> {
                map["key1"] = "2"
            }
            !deeplinkSource.isNullOrEmpty() -> {
                map["key1"] = "3"
            }
            else -> {
                map["key1"]="1"
            }
        }
        // Long actions are split at 100 characters: a 130-character action gives key2 with the
        // first 100 and key3 with the last 30. A null or empty action falls back to the type, or
        // to "".
        if (action.isNullOrEmpty()){
            map["key2"]=deeplinkSource?:""
        }else if (action.length>100){
            map["key2"]=action.subSequence(0,100).toString()
            map["key3"]=action.subSequence(100,action.length).toString()
        }else{
            map["key2"]=action
        }
        KLog.i(TAG,"onEvent.$map")
        StatisticsDispatcher.getInstance().logEventWithParams("10001","3001",map)
    }
    /**
     * 保存日期到缓存
     */
    fun saveDauDate() {
        // Same pattern and locale as isReportedToday, so the saved value matches that comparison.
        var cloneDate = SimpleDateFormat(
            "yyyyMMdd",
            Locale.US
        ).format(Date())
        PreferenceUtil.putStringResource(R.string.pre_key_report_push_dau_date, cloneDate);
    }

}
