package sdk.statis.core.inner.util.log;

// Stand-in for the statistics SDK internals (outside code, not served): the debug-log switch.
public class DebugLog {
    public static volatile boolean debug;

    public static void setDebug(boolean b) { debug = b; }
}
