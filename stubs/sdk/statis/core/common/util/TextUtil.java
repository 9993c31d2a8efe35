package sdk.statis.core.common.util;

// Stand-in for the statistics SDK internals (outside code, not served).
public class TextUtil {
    public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
}
