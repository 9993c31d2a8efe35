/*
 * string2Millis returns -1 for null, empty or unparseable text, and for any thrown parse error.
 * The DateFormat the caller passes decides both the pattern and the time zone.
 */
package tv.athena.util.common

import java.text.DateFormat

/**
 * Date text to time.
 */
object TimeUtils {

    /** Milliseconds of [time] read with [format], or -1 when it is empty or does not parse. */
    @JvmStatic
    fun string2Millis(time: String?, format: DateFormat): Long = try {
        if (time.isNullOrEmpty()) -1 else format.parse(time)?.time ?: -1
    } catch (e: Exception) {
        -1
    }
}
