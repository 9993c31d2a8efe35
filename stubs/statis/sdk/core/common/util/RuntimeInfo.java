package statis.sdk.core.common.util;

import android.content.Context;

// Stand-in for the statistics SDK internals (outside code, not served): the process's app context.
public class RuntimeInfo {
    public static volatile Context appContext;

    public static void init(Context context) { appContext = context; }
}
