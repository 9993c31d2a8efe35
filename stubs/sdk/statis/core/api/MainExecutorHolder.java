package sdk.statis.core.api;

import app.stat.task.MainThreadExecutor;

// Stand-in for the statistics SDK internals (outside code, not served): the executor the SDK posts main-thread work to.
public class MainExecutorHolder {
    public static volatile MainThreadExecutor executor;

    public static void setExecutor(MainThreadExecutor e) { executor = e; }
}
