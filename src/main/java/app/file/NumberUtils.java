/*
 * Parses decimal strings into int or long with a fallback value. The no-default variants delegate
 * with 0.
 */
package app.file;

public class NumberUtils {
    public static int parseInt(String value) {
        return parseIntOrDefault(value, 0);
    }

    /**
     * Null returns the default directly. Text that is unparsable or out of range, such as "12a" or
     * "3000000000" for int, prints the exception and returns the default.
     */
    public static int parseIntOrDefault(String value, int defaultValue) {
        int ret = defaultValue;
        try {
            ret = value != null ? Integer.parseInt(value) : defaultValue;
        } catch (Exception $e) {
            $e.printStackTrace();
        }
        return ret;
    }

    public static long parseLong(String value) {
        return parseLongOrDefault(value, 0);
    }

    public static long parseLongOrDefault(String value, long defaultValue) {
        long ret = defaultValue;
        try {
            ret = value != null ? Long.parseLong(value) : defaultValue;
        } catch (Exception $e) {
            $e.printStackTrace();
        }
        return ret;
    }
}
