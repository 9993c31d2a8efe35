/*
 * Adapts the StatisticsSvc interface to the HiidoSDK singleton by turning supported callbacks into
 * HiidoSDK reports. Events, page starts, errors and key-value pairs all become times events tagged
 * with one app id constant. Page end and resume are reported only when the given Context is an
 * Activity, because those HiidoSDK calls take an Activity.
 */
package app.statistics

import android.app.Activity
import android.content.Context
import app.stats.StatisticsSvc
import com.belviren.hiidostatis.api.HiidoSDK
import com.belviren.hiidostatis.defs.obj.Property
import java.util.HashMap

/**
 * App id passed as the first argument of every reportTimesEvent and reportActivityEnd call in this
 * class.
 */
private const val APP_ID_HIDO = 0L

class HiidoStatsImpl : StatisticsSvc {
    /**
     * The context argument is not used; only event and label reach the SDK.
     */
    override fun logEventWithLabel(context: Context?, event: String?, label: String?) {
        HiidoSDK.getInstance().reportTimesEvent(APP_ID_HIDO, event, label)
    }

    override fun logCode(i: Int, s: String?) {
    }

    override fun onPageStart(context: Context?, page: String?) {
        HiidoSDK.getInstance().reportTimesEvent(APP_ID_HIDO, page)
    }

    /**
     * A null or non-Activity context is skipped without any report.
     */
    override fun onPageEnd(context: Context?) {
        if (context is Activity) {
            HiidoSDK.getInstance().reportActivityEnd(APP_ID_HIDO, context)
        }
    }

    override fun logError(error: String?) {
        HiidoSDK.getInstance().reportTimesEvent(APP_ID_HIDO, error)
    }

    /**
     * Asks the SDK to report page actions on later resumes of this Activity, not only on the
     * current one.
     */
    override fun onResume(context: Context?) {
        if (context is Activity) {
            HiidoSDK.getInstance().reportPageAction(
                context,
                HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME
            )
        }
    }

    override fun logKeyValue(key: String?, value: String?) {
        HiidoSDK.getInstance().reportTimesEvent(APP_ID_HIDO, key, value)
    }

    override fun logEvent(eventId: String?) {
    }

    /**
     * Copies each map entry into the Property as a string, and a null map sends an empty Property.
     * The String named context is passed as the second argument, ahead of eventId.
     */
    override fun logEventWithParams(context: String?, eventId: String?, values: HashMap<String, String>?) {
        val property = Property()
        values?.run {
            forEach { entry ->
                property.putString(entry.key, entry.value)
            }
        }
        HiidoSDK.getInstance().reportTimesEvent(APP_ID_HIDO, context, eventId, property)
    }
}
