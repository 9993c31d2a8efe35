/*
 * Each field reader builds a fresh Calendar in the device's default time zone from epoch
 * milliseconds, so results follow the device zone. getFormatTimeString replaces keywords in a
 * pattern with zero-padded field values.
 */
package tv.athena.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Time units and date formatting.
 */
object TimeUtils {

    @JvmField
    val HOURS: TimeUnit = TimeUnit.HOURS

    @JvmField
    val MINUTES: TimeUnit = TimeUnit.MINUTES

    /**
     * A new instance is made for each call because SimpleDateFormat is not thread-safe. Locale.US
     * keeps digits and names fixed whatever the device language is.
     */
    @JvmStatic
    fun getSimpleDateFormat(pattern: String): SimpleDateFormat = SimpleDateFormat(pattern, Locale.US)

    @JvmStatic
    fun getHourOf24HClock(millis: Long): Int = calendar(millis).get(Calendar.HOUR_OF_DAY)

    @JvmStatic
    fun getMinute(millis: Long): Int = calendar(millis).get(Calendar.MINUTE)

    /**
     * Formats [millis] by a pattern whose words "year", "mon", "day", "hour", "min" and "sec" stand
     * for the fields, e.g. "year.mon.day" gives "2024.03.07".
     */
    @JvmStatic
    fun getFormatTimeString(millis: Long, pattern: String): String {
        val c = calendar(millis)
        // Calendar.MONTH counts from 0, hence the +1, so index 2 gives "03". The inserted digits
        // contain no letters, so later replacements cannot hit them, but the keywords are replaced
        // anywhere they appear, including inside other words.
        return pattern.replace("year", c.get(Calendar.YEAR).toString())
            .replace("mon", two(c.get(Calendar.MONTH) + 1))
            .replace("day", two(c.get(Calendar.DAY_OF_MONTH)))
            .replace("hour", two(c.get(Calendar.HOUR_OF_DAY)))
            .replace("min", two(c.get(Calendar.MINUTE)))
            .replace("sec", two(c.get(Calendar.SECOND)))
    }

    /**
     * Pads single digits: 7 gives "07", and 12 stays "12".
     */
    private fun two(value: Int) = if (value < 10) "0$value" else value.toString()

    private fun calendar(millis: Long) = Calendar.getInstance().apply { timeInMillis = millis }
}
