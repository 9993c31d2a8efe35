package statis.sdk.core.common.log;

// Stand-in for the statistics SDK internals (outside code, not served): the debug-log switch.
public class LogSwitch {
    public static volatile boolean debug;

    public static void setDebug(boolean b) { debug = b; }
}
