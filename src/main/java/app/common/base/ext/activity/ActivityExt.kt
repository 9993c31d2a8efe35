/*
 * A null bundle starts the activity with no extras; the caller's activity also serves as the
 * intent's context.
 */
package app.common.base.ext.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Starts the given activity with the extras in bundle.
 */
fun launchActivity(activity: Activity, clazz: Class<out Activity>, bundle: Bundle? = null) {
    val intent = Intent(activity, clazz)
    bundle?.let { intent.putExtras(it) }
    activity.startActivity(intent)
}
