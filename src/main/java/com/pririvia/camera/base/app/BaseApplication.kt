/*
 * Application base that initializes runtime context helpers when the base context is attached,
 * records the application instance, and tracks activities through lifecycle callbacks. A counter
 * of started minus stopped activities drives the foreground and background events posted through
 * Sly, while a list holds activities between creation and destruction.
 */
package com.pririvia.camera.base.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import com.pririvia.camera.base.event.ActivityStatusEvent

import tv.athena.core.sly.Sly
import tv.athena.util.RuntimeInfo

open class BaseApplication : Application() {
    /**
     * Counts activities started and not yet stopped. A change from 0 to 1 posts FOREGROUND, and
     * from 1 to 0 posts BACKGROUND.
     */
    private var curActivityCount = 0

    /**
     * Activities created and not yet destroyed, in creation order.
     */
    val activities = ArrayList<Activity>()

    val appIsBackGround get() = curActivityCount <= 0

    companion object {
        /**
         * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var INSTANCE: Application
    }

    /**
     * 检测应用前后台状态；
     */
    private fun registerLifecycleCallbacks(application: Application) {
        application.registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activities.add(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                if (curActivityCount == 0) {
                    Sly.postMessage(ActivityStatusEvent(ActivityStatusEvent.Status.FOREGROUND))
                }

                ++curActivityCount
            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {
                --curActivityCount

                if (curActivityCount == 0) {
                    Sly.postMessage(ActivityStatusEvent(ActivityStatusEvent.Status.BACKGROUND))
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {
                activities.remove(activity)
            }
        })
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)

        RuntimeContext.init(this)
        // A null process name is passed on as an empty string.
        RuntimeInfo.appContext(this).packageName(packageName).processName(RuntimeContext.processName ?: "")

        com.dralavo.commonutil.system.RuntimeContext.init(this)
    }

    override fun onCreate() {
        super.onCreate()

        INSTANCE = applicationContext as Application

        registerLifecycleCallbacks(this)
    }
}
