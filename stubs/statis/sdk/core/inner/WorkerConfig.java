package statis.sdk.core.inner;

// Stand-in for the statistics SDK internals (outside code, not served): worker pool limits.
public class WorkerConfig {
    public static volatile int minWorkers = 5;
    public static volatile int maxQueueSize = 10000;
}
