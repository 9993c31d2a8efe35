/*
 * Kotlin extension helpers for Android screens: a log tag from the runtime class, fragment
 * transactions committed right away, relaunching the current activity with its extras, reading the
 * app's version name and code, and restarting the whole app. The app restart schedules its
 * launcher intent through AlarmManager and then ends the process, relying on the alarm to bring
 * the app back.
 */
package tv.athena.util.kotlin

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * <pre>
 * 获取类名作为Log TAG的Util.
</pre> *
 */
fun <T : Any> T.TAG(): String {
    // Anonymous objects have no simple name, so they get "TAG".
    return this::class.simpleName ?: "TAG"
}

fun FragmentActivity.addFragmentToActivity(fragment: Fragment, tag: String) {
    val transaction = supportFragmentManager.beginTransaction()
    // Added by tag without a container id, so the fragment is not attached to any view.
    transaction.add(fragment, tag)
    transaction.commit()
}

fun FragmentActivity.replaceFragmentInActivity(fragment: Fragment, frameId: Int) {
    val transaction = supportFragmentManager.beginTransaction()
    transaction.replace(frameId, fragment)
    transaction.commit()
}

/**
 * Runs the caller's block on a fresh transaction and commits it, so callers never call commit
 * themselves.
 */
inline fun FragmentManager.transact(block: FragmentTransaction.() -> Unit) {
    val transaction = beginTransaction()
    transaction.block()
    transaction.commit()
}

/**
 * 重启Activity
 */
inline fun Activity.restart(intentBuilder: Intent.() -> Unit = {}) {
    val intent = Intent(this, javaClass)
    // Extras are copied before intentBuilder runs, so the builder can override or add to them.
    this.intent.extras?.let {
        intent.putExtras(it)
    }
    intent.intentBuilder()
    startActivity(intent)
    finish()
}

/**
 * 获取app版本号
 */
fun Context.getAppVersion(): String {
    try {
        val packageManager = applicationContext.packageManager

        // Flags 0 requests basic package info; on NameNotFoundException the function returns ""
        // instead.
        val packageInfo = packageManager.getPackageInfo(applicationContext.packageName, 0)
        packageInfo?.let {
            return it.versionName
        }
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

    return ""
}

/**
 * 获取app的versionCode
 */
fun Context.getAppVersionCode(): Int {
    try {
        val packageManager = applicationContext.packageManager

        // Same lookup as getAppVersion, returning 0 when the package is not found.
        val packageInfo = packageManager.getPackageInfo(applicationContext.packageName, 0)
        packageInfo?.let {
            return it.versionCode
        }
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }

    return 0
}

/**
 *  重新启动应用程序
 *
 *  Android M
 */
@RequiresApi(Build.VERSION_CODES.M)
inline fun Activity.restartApplication() {
    val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
    // CLEAR_TASK with NEW_TASK makes the relaunched activity start a fresh task instead of joining
    // the old one.
    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    val pendingIntent = PendingIntent.getActivity(
        this,
        666,
        launchIntent,
        PendingIntent.FLAG_CANCEL_CURRENT
    )

    with(getSystemService(Context.ALARM_SERVICE) as AlarmManager) {
        // The alarm fires 100 ms after now on the wall clock, after System.exit has ended this
        // process; RTC does not wake a sleeping device.
        this.setExact(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent)
        finish()
        System.exit(0)
    }
}
