/*
 * String helpers: an emptiness test, stack-trace text, and reading a whole stream as UTF-8 text.
 */
package com.yy.pushsvc.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtil {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String exception2String(Throwable e) {
        return Log.getStackTraceString(e);
    }

    public static String inStream2String(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        // Reads to the end of the stream in 4096-byte chunks; the stream is not closed here, so
        // the caller still owns it.
        while ((len = is.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        // Decodes all the bytes at once, so a multi-byte character split across two chunks still
        // decodes correctly.
        return out.toString("UTF-8");
    }
}
