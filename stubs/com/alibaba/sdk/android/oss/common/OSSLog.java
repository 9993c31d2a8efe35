// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which is not served: log switch.
package com.alibaba.sdk.android.oss.common;

public class OSSLog {
    static volatile boolean enabled;

    public static void enableLog() {
        // Only sets a flag here; the SDK's OSSLog then writes its log to logcat.
        enabled = true;
    }
}
