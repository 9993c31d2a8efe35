/*
 * Packs a context and a string into slots 1 and 2 of an Object array with two fixed numbers,
 * passes it to Utils.rL, and casts the result to String.
 */
package h.g.a.util;

import android.content.Context;

import com.netease.nis.sdkwrapper.Utils;

public class NativeBridge {

    // 通过加固SDK的包装器调用受保护的实现
    public static String resolve(Context context, String str) {
        Object[] os = new Object[5];
        os[1] = context;
        os[2] = str;
        os[3] = 134;
        os[4] = 1606976968606L;
        return (String) Utils.rL(os);
    }

}
