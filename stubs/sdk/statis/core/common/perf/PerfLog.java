package sdk.statis.core.common.perf;

// Stand-in for the statistics SDK internals (outside code, not served): the perf-log switch.
public class PerfLog {
    public static volatile boolean debug;

    public static void setDebug(boolean b) { debug = b; }
}
