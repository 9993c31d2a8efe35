/*
 * Converts millisecond timestamps, Calendars and eight-digit yyyyMMdd integers into Chinese
 * display strings, and back. Every pattern is a shared static SimpleDateFormat. The friendly
 * formatters compare the target against the current time by year, day-of-year and week-of-year.
 * That comparison picks a day label (yesterday, tomorrow, today, weekday or full date), and then a
 * time-of-day label or a relative age is appended. formatTimeOrDate and formatRelativeTime reuse
 * the two static Calendar fields and are synchronized on the class, so one call cannot overwrite
 * the other's calendar state mid-computation.
 */
package app.file;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * Same text that formatRelativeTime returns literally when the target is at most a minute old.
     */
    public static final String JUST_NOW = "刚刚";
    /**
     * These formatters are shared by every call; the ones built without a Locale (below) follow
     * the device default locale.
     */
    public static SimpleDateFormat shortDateFormat = new SimpleDateFormat("yy-MM-dd", Locale.CHINA);
    public static SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
    public static SimpleDateFormat time12HourFormat = new SimpleDateFormat("hh:mm", Locale.CHINA);
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    public static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    public static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("M月d日  HH:mm");
    public static SimpleDateFormat timeOnlyFormat = new SimpleDateFormat(" HH:mm");
    /**
     * Both weekday arrays start at Sunday, so Calendar.DAY_OF_WEEK minus one indexes them.
     */
    public static String[] weekdayNamesLong = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    public static String[] weekdayNamesShort = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * getZodiac picks entry i for days of zero-based month i on or after that month's cut-off day,
     * and entry i-1 before it.
     */
    public static String[] zodiacNames = {
            "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座"
    };
    public static SimpleDateFormat yearMonthDayFormat = new SimpleDateFormat("yyyy年M月d日");
    public static SimpleDateFormat monthDayFormat = new SimpleDateFormat("M月d日");
    public static SimpleDateFormat hourMinuteDefaultFormat = new SimpleDateFormat("HH:mm");
    
    /**
     * Formats the calendar's instant with the yyyyMMdd pattern and parses the digits as an int.
     * Any exception, including a null calendar, is printed and yields 0.
     */
    public static int toDateInt(Calendar $cal) {
        int date = 0;
        try {
            Date dateObj = $cal.getTime();
            date = Integer.parseInt(compactDateFormat.format(dateObj));
        } catch (Exception $e) {
            $e.printStackTrace();
        }
        return date;
    }
    // 格式: 周一 早上09:34
    public static String formatDayAndTime(long time) {
        Calendar nowCal = Calendar.getInstance();
        // Both calendars start weeks on Monday so their WEEK_OF_YEAR values are comparable. A
        // Monday target seen on the following Sunday falls in the same week and gets the Monday
        // label.
        nowCal.setFirstDayOfWeek(Calendar.MONDAY);

        Calendar tempCal = Calendar.getInstance();
        tempCal.setFirstDayOfWeek(Calendar.MONDAY);
        tempCal.setTimeInMillis(time);


        StringBuilder ret = new StringBuilder();

        if (tempCal.get(Calendar.YEAR) != nowCal.get(Calendar.YEAR)) {
            ret.append(yearMonthDayFormat.format(tempCal.getTime()));
        } else if (nowCal.get(Calendar.DAY_OF_YEAR) - tempCal.get(Calendar.DAY_OF_YEAR) == 1) {
            ret.append("昨天");
        } else {
            int now = nowCal.get(Calendar.WEEK_OF_YEAR);
            int temp = tempCal.get(Calendar.WEEK_OF_YEAR);
            if (temp != now) {
                //在一年之内的
                ret.append(yearMonthDayFormat.format(tempCal.getTime()));
            } else if (tempCal.get(Calendar.DAY_OF_YEAR) == nowCal.get(Calendar.DAY_OF_YEAR)) {
                //当天
            } else {
                int dayOfWeek = tempCal.get(Calendar.DAY_OF_WEEK);
                switch (dayOfWeek) {
                    case Calendar.SUNDAY:
                        ret.append("周日");
                        break;
                    case Calendar.MONDAY:
                        ret.append("周一");
                        break;
                    case Calendar.TUESDAY:
                        ret.append("周二");
                        break;
                    case Calendar.WEDNESDAY:
                        ret.append("周三");
                        break;
                    case Calendar.THURSDAY:
                        ret.append("周四");
                        break;
                    case Calendar.FRIDAY:
                        ret.append("周五");
                        break;
                    case Calendar.SATURDAY:
                        ret.append("周六");
                        break;
                }
            }
        }
        ret.append(" ");
        int hour = tempCal.get(Calendar.HOUR_OF_DAY);
        // Hours 19-23 get the evening label, 12-18 the afternoon label and 0-11 the morning label;
        // for example, hour 18 counts as afternoon.
        if (hour > 18) {
            ret.append("晚上");
        } else if (hour > 11) {
            ret.append("下午");
        } else {
            ret.append("早上");
        }
        ret.append(hourMinuteDefaultFormat.format(tempCal.getTime()));
        return ret.toString();
    }

    public static String formatDateTime(long time) {
        return dateTimeFormat.format(new Date(time));
    }

    /**
     * Shared mutable calendars. They are only safe to use while holding the class lock, as the two
     * synchronized methods below do.
     */
    public static Calendar targetCalendar = Calendar.getInstance(Locale.CHINA);
    public static Calendar nowCalendar = Calendar.getInstance(Locale.CHINA);

    public static SimpleDateFormat shortYearDateFormat = new SimpleDateFormat("yy年M月d日", Locale.CHINA);
    public static SimpleDateFormat monthDayLocaleFormat = new SimpleDateFormat("M月d日", Locale.CHINA);
    public static SimpleDateFormat yearDateTimeFormat = new SimpleDateFormat("yy年M月d日 HH:mm", Locale.CHINA);
    public static SimpleDateFormat monthDayTimeLocaleFormat = new SimpleDateFormat("M月d日 HH:mm", Locale.CHINA);

    /**
     * Future timestamps are clamped to now. A target in the current year prints month, day and
     * time; any other year adds a two-digit year.
     */
    public static synchronized String formatTimeOrDate(long time) {
        long now = System.currentTimeMillis();
        if(time > now) {
            time = now;
        }
        targetCalendar.setTimeInMillis(time);
        nowCalendar.setTimeInMillis(now);
        if (nowCalendar.get(Calendar.YEAR) == targetCalendar.get(Calendar.YEAR)) {
            return monthDayTimeLocaleFormat.format(targetCalendar.getTime());
        } else {
            return yearDateTimeFormat.format(targetCalendar.getTime());
        }
    }

    /**
     * Future timestamps are clamped to now, so the elapsed seconds computed below are never
     * negative. Across years the result is a two-digit-year date. In the same year but on an
     * earlier day, the result is yesterday plus HH:mm or a bare month-day. On the same day it is
     * an age or a period label.
     */
    public static synchronized String formatRelativeTime(long time) {
        long now = System.currentTimeMillis();
        if(time > now) {
            time = now;
        }
        targetCalendar.setTimeInMillis(time);
        nowCalendar.setTimeInMillis(now);
        String ret;
        if (nowCalendar.get(Calendar.YEAR) == targetCalendar.get(Calendar.YEAR)) {
            if (nowCalendar.get(Calendar.DAY_OF_YEAR) ==
                    targetCalendar.get(Calendar.DAY_OF_YEAR)) { //在同一天
                long diffSeconds = (nowCalendar.getTimeInMillis() - targetCalendar.getTimeInMillis()) / 1000;
                // Up to 60 s counts as just now; under an hour gives floored minutes, for example
                // 150 s becomes 2 minutes.
                if (diffSeconds <= 60) {
                    ret = "刚刚";
                } else if (diffSeconds < 60 * 60) {
                    ret = (diffSeconds / 60 + "分钟前");
                } else {
                    //大于等于1小时
                    int nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
                    int targetHour = targetCalendar.get(Calendar.HOUR_OF_DAY);
                    // When the target is over two hours old and lies in an earlier six-hour band
                    // than now has reached, the band label and HH:mm are shown. For example, a
                    // target at 08:00 with now 14:30 gives the morning label and 08:00. A target
                    // at 13:00 with now 14:30 falls through to 5400/3600 = 1 hour ago. Targets
                    // after 18:00 always use the hours form.
                    if(targetHour >= 0 && targetHour < 6 && diffSeconds > 2 * 60 * 60 && nowHour >= 6) {
                        ret = "凌晨 " + hourMinuteFormat.format(targetCalendar.getTime());
                    } else if(targetHour >= 6 && targetHour < 12 && diffSeconds > 2 * 60 * 60 && nowHour >= 12) {
                        ret = "早上 " + hourMinuteFormat.format(targetCalendar.getTime());
                    } else if(targetHour >= 12 && targetHour < 18 && diffSeconds > 2 * 60 * 60 && nowHour >= 18) {
                        ret = "下午 " + hourMinuteFormat.format(targetCalendar.getTime());
                    } else {
                        ret = diffSeconds / (60 * 60) + "小时前";
                    }
                }
            } else {
                //在同一年
                if (nowCalendar.get(Calendar.DAY_OF_YEAR) - targetCalendar.get(Calendar.DAY_OF_YEAR) == 1) { //昨天
                    ret = "昨天 " + hourMinuteFormat.format(targetCalendar.getTime());
                } else {
                    // Days earlier than yesterday in the same year show month and day with no
                    // time.
                    ret = monthDayLocaleFormat.format(targetCalendar.getTime());
                }
            }
        } else {
            //不在同一年
            ret = shortYearDateFormat.format(targetCalendar.getTime());
        }
        return ret;
    }

    /**
     * Compares calendar year numbers only, not full anniversaries. A timestamp late in the
     * previous year therefore already counts as 1. A future timestamp yields 0 because of the max
     * below.
     */
    public static int getYearsSince(int dateInt) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int curYear = calendar.get(Calendar.YEAR);

        // dateInt is seconds since epoch, converted to epoch milliseconds.
        calendar.setTimeInMillis(dateInt * 1000L);
        return Math.max(0, curYear - calendar.get(Calendar.YEAR));
    }

    /**
     * month is zero-based (0-11); the table holds the first day of each month's second sign. For
     * month 0, day 10: 10 < 20 moves to month -1, which wraps to 11, the last name. For month 5,
     * day 25: 25 >= 22 keeps index 5. A month outside 0-11 throws ArrayIndexOutOfBoundsException.
     */
    public static String getZodiac(int month, int day) {
        // 星座分段日期，用于匹配
        int[] dayArr = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};
        if (day < dayArr[month])
            month = month - 1;
        if (month == -1)
            month = 11;
        return zodiacNames[month];
    }

    /**
     * Rewrites a yyyyMMdd integer as yyyy-MM-dd. Zero, negatives and parse failures give an empty
     * string. SimpleDateFormat is lenient by default, so an out-of-range month or day rolls over
     * instead of failing.
     */
    public static String formatDateInt(int date) {
        if (date > 0) {
            String s = String.valueOf(date);
            try {
                Date dateObj = compactDateFormat.parse(s);
                return dateFormat.format(dateObj);
            } catch (ParseException $e) {
                $e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Same flow as formatDayAndTime, but it also gives tomorrow and today labels and keeps the
     * calendar's default first day of week. Its hour bands differ: 12 counts as morning and 13-18
     * as afternoon.
     */
    public static String formatFriendlyDateTime(long time) { //今天、明天、周几，小时：分钟
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        Calendar nowCal = Calendar.getInstance();

        StringBuilder ret = new StringBuilder();

        if (cal.get(Calendar.YEAR) != nowCal.get(Calendar.YEAR)) {
            ret.append(yearMonthDayFormat.format(cal.getTime()));
        } else if(nowCal.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR) == 1) {
            ret.append("昨天");
        } else if(nowCal.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR) == -1) {
            ret.append("明天");
        } else if(nowCal.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
            ret.append("今天");
        } else {
            int now = nowCal.get(Calendar.WEEK_OF_YEAR);
            int temp = cal.get(Calendar.WEEK_OF_YEAR);
            if (temp != now) {
                //在一年之内的
                ret.append(yearMonthDayFormat.format(cal.getTime()));
            } else if (cal.get(Calendar.DAY_OF_YEAR) == nowCal.get(Calendar.DAY_OF_YEAR)) {
                //当天
            } else {
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                switch (dayOfWeek) {
                    case Calendar.SUNDAY:
                        ret.append("周日");
                        break;
                    case Calendar.MONDAY:
                        ret.append("周一");
                        break;
                    case Calendar.TUESDAY:
                        ret.append("周二");
                        break;
                    case Calendar.WEDNESDAY:
                        ret.append("周三");
                        break;
                    case Calendar.THURSDAY:
                        ret.append("周四");
                        break;
                    case Calendar.FRIDAY:
                        ret.append("周五");
                        break;
                    case Calendar.SATURDAY:
                        ret.append("周六");
                        break;
                }
            }
        }
        ret.append(" ");
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        if (hour > 18) {
            ret.append("晚上");
        } else if (hour > 12) {
            ret.append("下午");
        } else {
            ret.append("早上");
        }
        ret.append(hourMinuteDefaultFormat.format(cal.getTime()));
        return ret.toString();
    }

    /**
     * The day label is chosen as in formatFriendlyDateTime with no time appended. The relative
     * suffix is added only when the day-of-year matches now. The suffix compares hour, minute and
     * second fields, not elapsed milliseconds.
     */
    public static String formatTimeAgo(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);

        Calendar nowCal = Calendar.getInstance();

        StringBuilder ret = new StringBuilder();

        if (cal.get(Calendar.YEAR) != nowCal.get(Calendar.YEAR)) {
            ret.append(yearMonthDayFormat.format(cal.getTime()));
        } else if(nowCal.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR) == 1) {
            ret.append("昨天");
        } else if(nowCal.get(Calendar.DAY_OF_YEAR) - cal.get(Calendar.DAY_OF_YEAR) == -1) {
            ret.append("明天");
        } else if(nowCal.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
            ret.append("今天");
        } else {
            int now = nowCal.get(Calendar.WEEK_OF_YEAR);
            int temp = cal.get(Calendar.WEEK_OF_YEAR);
            if (temp != now) {
                //在一年之内的
                ret.append(yearMonthDayFormat.format(cal.getTime()));
            } else if (cal.get(Calendar.DAY_OF_YEAR) == nowCal.get(Calendar.DAY_OF_YEAR)) {
                //当天
            } else {
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                switch (dayOfWeek) {
                    case Calendar.SUNDAY:
                        ret.append("周日");
                        break;
                    case Calendar.MONDAY:
                        ret.append("周一");
                        break;
                    case Calendar.TUESDAY:
                        ret.append("周二");
                        break;
                    case Calendar.WEDNESDAY:
                        ret.append("周三");
                        break;
                    case Calendar.THURSDAY:
                        ret.append("周四");
                        break;
                    case Calendar.FRIDAY:
                        ret.append("周五");
                        break;
                    case Calendar.SATURDAY:
                        ret.append("周六");
                        break;
                }
            }
        }

        // Example: target 10:58:30 with now 10:59:10 gives h = 0 and m = 1, so "1分钟前" although
        // only 40 s passed. Target 10:59:50 with now 11:00:05 gives h = 1, so the band label and
        // 10:59 are shown. A later time today makes every difference non-positive and ends in just
        // now.
        if (nowCal.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int h = nowCal.get(Calendar.HOUR_OF_DAY) - hour;
            if (h < 1) { //同一个小时
                ret.append(" ");
                int minute = cal.get(Calendar.MINUTE);
                int m = nowCal.get(Calendar.MINUTE) - minute;
                if (m >= 1) {
                    ret.append(m);
                    ret.append("分钟前");
                } else { //同一分钟
                    int second = cal.get(Calendar.SECOND);
                    int s = nowCal.get(Calendar.SECOND) - second;
                    if (s > 0) {
                        ret.append(s);
                        ret.append("秒前");
                    } else { //同一秒
                        ret.append("刚刚");
                    }
                }
            } else {
                ret.append(" ");
                if (hour > 18) {
                    ret.append("晚上");
                } else if (hour > 12) {
                    ret.append("下午");
                } else {
                    ret.append("早上");
                }

                ret.append(hourMinuteDefaultFormat.format(cal.getTime()));
            }
        }
        return ret.toString();
    }

    /**
     * Inverse of formatDateInt: parses yyyy-MM-dd and returns the yyyyMMdd digits as an int. Any
     * exception, such as from null or unparsable text, is printed and yields 0.
     */
    public static int parseDateToInt(String date) {
        int ret = 0;
        try {
            Date dateObj = dateFormat.parse(date);
            ret = Integer.parseInt(compactDateFormat.format(dateObj));
        } catch (Exception $e) {
            $e.printStackTrace();
        }
        return ret;
    }

    /**
     * Milliseconds are truncated to whole seconds. Hours are not wrapped at 24, and each field is
     * padded to at least two digits. Example: 3725000 ms is 3725 s, which gives "01:02:05".
     */
    public static String formatHoursMinutesSeconds(long milliseconds) {
        String hoursMinutesSeconds = "";
        long dr = milliseconds / 1000;
        long hours = dr / 3600;
        long minutes = (dr % 3600) / 60;
        long seconds = (dr % 60);

        if (hours < 10) {
            hoursMinutesSeconds += "" + 0;
        }
        hoursMinutesSeconds += hours + ":";

        if (minutes < 10) {
            hoursMinutesSeconds += 0;
        }
        hoursMinutesSeconds += minutes + ":";

        if (seconds < 10) {
            hoursMinutesSeconds += 0;
        }
        hoursMinutesSeconds += seconds;

        return hoursMinutesSeconds;
    }

    /**
     * Has no hours field, so minutes keep growing. Example: 3725000 ms is 3725 s, which gives 62
     * min 5 s, shown as "62:05".
     */
    public static String formatMinutesSeconds(int milliseconds) {
        milliseconds = milliseconds / 1000;

        int minutes = (milliseconds / 60);
        int seconds = milliseconds % 60;
        return (minutes > 9 ? minutes : "0" + minutes) + ":" + (seconds > 9 ? seconds : "0" + seconds);
    }
}
