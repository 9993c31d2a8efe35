package statis.sdk.core.inner.util.env;

// Stand-in for the statistics SDK internals (outside code, not served): the debug flag.
public class DebugFlags {
    public static volatile boolean debug;

    public static void setDebug(boolean b) { debug = b; }
}
