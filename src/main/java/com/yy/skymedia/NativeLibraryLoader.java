/*
 * Loads the skycore library and creates then destroys one OrangeFilter context; the static flag
 * makes later calls return at once.
 */
package com.yy.skymedia;

import com.orangefilter.OrangeFilter;

public class NativeLibraryLoader {
    public static boolean mOFInited = false;

    public static void load() {
        if (!mOFInited) {
            System.loadLibrary("skycore");
             // 创建一次 Orange Filter 上下文后立即销毁
             int OFCtx = OrangeFilter.createContext();
             OrangeFilter.destroyContext(OFCtx);
            // Set only after both steps finish, so if loading throws, the next call tries again.
            mOFInited = true;
        }
    }
}
