/*
 * Logging helpers and a tolerant number parser: parseLongOrDefault returns the parsed value, or
 * defaultValue when the text is null or is not a valid long.
 */
package app.download;

public class DownloadLog {

    public static final String TAG = "FileLoader";

    public static void logDebug(Object object) {
        object.toString();
    }

    public static void logError(Object object) {
        object.toString();
    }

    public static long parseLongOrDefault(String text, long defaultValue) {
        try {
            if (text != null) {
                return Long.parseLong(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

}
