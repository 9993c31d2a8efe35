package sdk.statis.core.common.util;

import android.content.Context;

// Stand-in for the statistics SDK internals (outside code, not served).
public class ContextUtil {
    public static Context toAppContext(Context context) {
        if (context == null) return null;
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
