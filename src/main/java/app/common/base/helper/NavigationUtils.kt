/*
 * Only reports the tap to StatisticsDispatcher, labelled with the activity's simple class name;
 * closing the page is left to the caller.
 */
package app.common.base.helper

import android.app.Activity
import app.stats.StatisticsDispatcher

/**
 * Toolbar navigation helpers.
 */
object NavigationUtils {

    /** Reports a tap on the toolbar's back arrow, labelled with the page it was made on. */
    @JvmStatic
    fun onNavigationClick(activity: Activity) {
        StatisticsDispatcher.getInstance().logEventWithLabel(activity, "navigation_back", activity.javaClass.simpleName)
    }
}
