package app.album.film

/**
 * 时间格式化工具
 *
 * Time Formatter
 *
 * 提供视频时长的格式化功能，将秒数转换为 mm:ss 或 HH:mm:ss 格式。
 *
 * Provides video duration formatting, converting seconds to mm:ss or HH:mm:ss format.
 */
object TimeFormatter {

    /**
     * 格式化时间为 mm:ss 或 HH:mm:ss 格式
     *
     * Format time to mm:ss or HH:mm:ss format
     *
     * @param seconds 秒数 / Seconds
     * @return 格式化后的时间字符串 / Formatted time string
     */
    fun formatDuration(seconds: Double): String {
        if (seconds <= 0) {
            return "00:00"
        }

        // Despite its name, hrs holds whole minutes, so the "< 60" check below means under one
        // hour.
        val hrs = (seconds / 60).toInt()
        val str: String

        if (hrs < 60) {
            val min = (seconds / 60).toInt()
            // For example, 125.7 s gives min 2 and sec 5, shown as "02:05".
            val sec = (seconds % 60).toInt()
            str = "${zeroPrefix(min)}:${zeroPrefix(sec)}"
        } else {
            val realhrs = hrs / 60
            // Above 99 hours the two-digit hour field would overflow, so the output is clamped to
            // "99:59:59".
            if (realhrs > 99) {
                // 超过 99 小时，直接返回最大值
                // More than 99 hours, return max value directly
                return "99:59:59"
            }
            val min = hrs % 60
            // For example, 3725 s gives realhrs 1, min 2 and sec 5, shown as "01:02:05".
            val sec = (seconds - realhrs * 3600 - min * 60).toInt()
            str = "${zeroPrefix(realhrs)}:${zeroPrefix(min)}:${zeroPrefix(sec)}"
        }
        return str
    }

    /**
     * 为数字添加零前缀
     *
     * Add zero prefix to number
     *
     * 如果数字在 0 到 9 之间，在前面添加一个零。
     *
     * If number is between 0 and 9, add a zero before it.
     *
     * @param number 数字 / Number
     * @return 带零前缀的字符串 / String with zero prefix
     */
    private fun zeroPrefix(number: Int): String {
        // Only 0 to 9 get a leading zero; negative numbers and numbers from 10 up are printed as
        // they are.
        return (if (number in 0..9) "0" else "") + number
    }
}
