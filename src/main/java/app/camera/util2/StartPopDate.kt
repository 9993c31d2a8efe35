/*
 * Stores today's date under DATE_KEY and checks whether the stored date matches today, both as
 * yyyyMMdd strings in the default time zone.
 */
package app.camera.util2

import app.prefs.SharedPrefsStore as SharedPrefsHolder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object StartPopDate {
/**
 * 保存启动弹窗显示日期的键
 */
const val DATE_KEY = "start_pop_show_date"

fun isShownToday(): Boolean {
    val sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
    val today = sdf.format(Date())
    // With no saved entry the default is returned, so the check reports false.
    val date: String = SharedPrefsHolder.getString(DATE_KEY,"")
    return today == date
}

fun markShownToday() {
    val sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
    val today = sdf.format(Date())
    SharedPrefsHolder.putString(DATE_KEY,today)
}
}
