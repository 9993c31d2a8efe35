/*
 * Routes log messages to one optional OnLogCallback, filtering by a shared threshold that uses
 * Android's Log priority numbers. The Java-side methods build a tag from the calling frame's file
 * and method, plus the line number for debug and error. They drop the message when no callback is
 * set. setLevel updates the threshold for both these methods and yylog, which decodes UTF-8 tag
 * and message buffers first. At the default Log.DEBUG, only verbose messages are filtered out.
 */
package com.yy.skymedia;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.concurrent.atomic.AtomicInteger;

final public class SkyLog {
    static {
        NativeLibraryLoader.load();
    }

    public interface OnLogCallback {
        void onVerboseLog(String tag, String message);
        void onDebugLog(String tag, String message);
        void onInfoLog(String tag, String message);
        void onWarnLog(String tag, String message);
        void onErrorLog(String tag, String message);
    }

    static public void debug(Object sender, String message) {
        // 3 is Log.DEBUG; the message is dropped once the threshold is higher, e.g. after
        // setLevel(Log.WARN), which is 5.
        if (mLogLevel.get() <= 3) {
            // Frame 3 is taken as the caller of this method, since the frames below it are the
            // stack-trace calls and this method itself, so the tag names the caller rather than
            // SkyLog.
            StackTraceElement element = Thread.currentThread().getStackTrace()[3];
            String tag = String.format("[skymedia-java][%s:%d][%s.%s()]", element.getFileName(), element.getLineNumber(),
                sender.getClass().getSimpleName(), element.getMethodName());
            if (mLogger != null) {
                mLogger.onDebugLog(tag, message);
            }
        }
    }
    static public void debug(String tag, String message) {
        if (mLogLevel.get() <= 3) {
            StackTraceElement element = Thread.currentThread().getStackTrace()[3];
            // The String overload puts the given tag where the Object overload puts the sender's
            // class name.
            tag = String.format("[skymedia-java][%s:%d][%s.%s()]", element.getFileName(), element.getLineNumber(),
                tag, element.getMethodName());
            if (mLogger != null) {
                mLogger.onDebugLog(tag, message);
            }
        }
    }
    static public void error(Object sender, String message) {
        if (mLogLevel.get() <= 6) {
            StackTraceElement element = Thread.currentThread().getStackTrace()[3];
            String tag = String.format("[skymedia-java][%s:%d][%s.%s()]", element.getFileName(), element.getLineNumber(),
                    sender.getClass().getSimpleName(), element.getMethodName());
            if (mLogger != null) {
                mLogger.onErrorLog(tag, message);
            }
        }
    }
    static public void error(String tag, String message) {
        if (mLogLevel.get() <= 6) {
            StackTraceElement element = Thread.currentThread().getStackTrace()[3];
            tag = String.format("[skymedia-java][%s:%d][%s.%s()]", element.getFileName(), element.getLineNumber(),
                tag, element.getMethodName());
            if (mLogger != null) {
                mLogger.onErrorLog(tag, message);
            }
        }
    }
    static public void info(Object sender, String message) {
        if (mLogLevel.get() <= 4) {
            StackTraceElement element = Thread.currentThread().getStackTrace()[3];
            // Unlike debug and error, the info and warn tags carry no line number.
            String tag = String.format("[skymedia-java][%s][%s.%s()]", element.getFileName(),
                    sender.getClass().getSimpleName(), element.getMethodName());
            if (mLogger != null) {
                mLogger.onInfoLog(tag, message);
            }
        }
    }
    static public void info(String tag, String message) {
        if (mLogLevel.get() <= 4) {
            StackTraceElement element = Thread.currentThread().getStackTrace()[3];
            tag = String.format("[skymedia-java][%s][%s.%s()]", element.getFileName(),
                    tag, element.getMethodName());
            if (mLogger != null) {
                mLogger.onInfoLog(tag, message);
            }
        }
    }
    static public void warn(Object sender, String message) {
        if (mLogLevel.get() <= 5) {
            StackTraceElement element = Thread.currentThread().getStackTrace()[3];
            String tag = String.format("[skymedia-java][%s][%s.%s()]", element.getFileName(),
                    sender.getClass().getSimpleName(), element.getMethodName());
            if (mLogger != null) {
                mLogger.onWarnLog(tag, message);
            }
        }
    }
    static public void warn(String tag, String message) {
        if (mLogLevel.get() <= 5) {
            StackTraceElement element = Thread.currentThread().getStackTrace()[3];
            tag = String.format("[skymedia-java][%s][%s.%s()]", element.getFileName(),
                    tag, element.getMethodName());
            if (mLogger != null) {
                mLogger.onWarnLog(tag, message);
            }
        }
    }
    /**
     * The Java methods and yylog both read mLogLevel, so the new threshold applies to both at
     * once; the same number is also sent to nativeSetLevel.
     */
    static public void setLevel(int level) {
        mLogLevel.set(level);
        nativeSetLevel(level);
    }
    static public void setOnLogCallback(OnLogCallback logger) {
        // Replaces any earlier callback; passing null silences all output, because every path
        // checks for a callback before logging.
        mLogger = logger;
    }

    static public native void nativeSetLevel(int level);

    static public OnLogCallback mLogger = null;
    static public Charset mCharset = Charset.forName("UTF-8"); // 创建一个 UTF-8 字符集的 Charset 对象
    /**
     * Atomic, so a level set on one thread is seen by logging on any other; starts at Log.DEBUG,
     * which is 3.
     */
    static public AtomicInteger mLogLevel = new AtomicInteger(Log.DEBUG);

    static public void yylog(int level, ByteBuffer tag_buffer, ByteBuffer msg_buffer) {
        try {
            // A fresh decoder is made on each call because decoders hold state; the one-shot
            // decode resets it, so it can serve both buffers in turn.
            CharsetDecoder decoder = mCharset.newDecoder();
            String tag = decoder.decode(tag_buffer).toString();
            String msg = decoder.decode(msg_buffer).toString();
            // Both buffers are decoded before the level check, so a filtered message still costs
            // decoding, and a buffer that is not valid UTF-8 reaches the catch at any level.
            if (mLogLevel.get() <= level && mLogger != null) {
                // Levels other than the five handled constants, such as Log.ASSERT (7), match no
                // case and are dropped even above the threshold.
                switch (level) {
                    case Log.ERROR:
                        mLogger.onErrorLog(tag, msg);
                        break;
                    case Log.INFO:
                        mLogger.onInfoLog(tag, msg);
                        break;
                    case Log.DEBUG:
                        mLogger.onDebugLog(tag, msg);
                        break;
                    case Log.VERBOSE:
                        mLogger.onVerboseLog(tag, msg);
                        break;
                    case Log.WARN:
                        mLogger.onWarnLog(tag, msg);
                        break;
                }
            }
        } catch (CharacterCodingException e) {
            // A decoding failure drops the message after printing the stack trace; the callback is
            // not told.
            e.printStackTrace();
        }
    }
}
