// Stand-in for me.jessyan:autosize (not served): a small working replacement with the members
// this app calls. Screens are scaled so that the width in the manifest meta-data
// "design_width_in_dp" fills the screen; activities that implement CancelAdapt keep the
// system density. Without that meta-data nothing is scaled.
package me.jessyan.autosize

import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Bundle
import me.jessyan.autosize.internal.CancelAdapt

/**
 * Scales every activity that is not a CancelAdapt by screen width only. The library can also base
 * scaling on design_height_in_dp and honours CustomAdapt, and neither is read here.
 */
object AutoSize {

    private const val KEY_DESIGN_WIDTH = "design_width_in_dp"

    private var initialized = false

    @JvmStatic
    fun checkAndInit(application: Application) {
        if (initialized) return
        initialized = true
        val info = application.packageManager.getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
        val designWidth = info.metaData?.getInt(KEY_DESIGN_WIDTH, 0) ?: 0
        if (designWidth <= 0) return
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                if (activity !is CancelAdapt) adapt(activity, designWidth)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    private fun adapt(activity: Activity, designWidth: Int) {
        val system = Resources.getSystem().displayMetrics
        val density = system.widthPixels.toFloat() / designWidth
        activity.resources.displayMetrics.apply {
            scaledDensity = density * (system.scaledDensity / system.density)
            this.density = density
            densityDpi = (density * 160).toInt()
        }
    }
}
