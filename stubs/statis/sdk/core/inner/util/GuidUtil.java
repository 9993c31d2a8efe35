package statis.sdk.core.inner.util;

import java.util.UUID;

// Stand-in for the statistics SDK internals (outside code, not served).
public class GuidUtil {
    public static String generate() { return UUID.randomUUID().toString().replace("-", ""); }
}
