/*
 * Writes log records to Android logcat. When no tag was set, the tag is taken from the first stack
 * frame outside the logging classes and reduced to a simple class name. Long messages are split so
 * that each print stays within MAX_MESSAGE_LENGTH characters.
 */
package logger;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogcatLogger extends AbstractLogger {

    public static int MAX_MESSAGE_LENGTH = 4000;
    public static int MAX_TAG_LENGTH = 23;

    /**
     * Frames from these classes are skipped when looking for the caller.
     */
    public List<String> loggerClassNames = Arrays.asList(Logs.class.getName(), CompositeLogger.class.getName(), AbstractLogger.class.getName(), LogcatLogger.class.getName());

    public static Pattern ANONYMOUS_SUFFIX_PATTERN = Pattern.compile("(\\$\\d+)+$");

    /**
     * E.g. "com.app.MainActivity$1$2" becomes "MainActivity"; a named inner class such as
     * "Outer$Inner" keeps its suffix, because only digit groups are stripped.
     */
    private String tagFromElement(StackTraceElement element) {
        String tag = element.getClassName();
        int dotIndex = tag.lastIndexOf('.');
        if (dotIndex != -1) {
            tag = tag.substring(dotIndex + 1);
        }

        Matcher matcher = ANONYMOUS_SUFFIX_PATTERN.matcher(tag);
        if (matcher.find()) {
            tag = matcher.replaceAll("");
        }

        // Tags longer than 23 characters are cut only on API levels below N.
        if (tag.length() > MAX_TAG_LENGTH && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            tag = tag.substring(0, MAX_TAG_LENGTH);
        }

        return tag;
    }

    @Override
    public String consumeTag() {
        String tag = super.consumeTag();

        if (TextUtils.isEmpty(tag)) {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            StackTraceElement target = null;
            for (StackTraceElement element : stackTrace) {
                if (loggerClassNames.contains(element.getClassName())) {
                } else {
                    target = element;
                    break;
                }
            }
            // If every frame belongs to a logging class, the tag stays null or empty.
            if (target == null) {

            } else {
                tag = tagFromElement(target);
            }
            return tag;
        }
        return tag;
    }

    @Override
    public void println(int priority, String tag, @NonNull String message, Throwable th) {
        if (message.length() < MAX_MESSAGE_LENGTH) {
            if (priority == Log.ASSERT) {
                Log.wtf(tag, message);
            } else {
                Log.println(priority, tag, message);
            }
            return;
        }

        // Each line is split into chunks of at most MAX_MESSAGE_LENGTH: a 9000-character line
        // yields 4000, 4000 and 1000. i++ then skips the newline, and a blank line still prints
        // once as an empty part.
        for (int i = 0, length = message.length(); i < length; ) {
            int newline = message.indexOf('\n', i);
            newline = newline != -1 ? newline : length;
            do {
                int end = Math.min(newline, i + MAX_MESSAGE_LENGTH);
                String part = message.substring(i, end);
                if (priority == Log.ASSERT) {
                    Log.wtf(tag, part);
                } else {
                    Log.println(priority, tag, part);
                }
                i = end;
            } while (i < newline);
            i++;
        }
    }
}
