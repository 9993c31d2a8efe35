package statis.sdk.core.inner.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Stand-in for the statistics SDK internals (outside code, not served): the SDK's background worker.
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskExecutor getInstance() { return INSTANCE; }

    public void execute(Runnable r) { executor.execute(r); }
}
