/*
 * Null-safe blank checks: null, empty or whitespace-only strings count as blank.
 */
package app.file;

public class StringUtil2 {
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
