package perf.common;

import perf.common.log.PerfLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the performance SDK's entry (outside code, not served): a task is timed from
 * startTask to endTaskByIdAndCode, and its scene, uri, time and result code are logged.
 */
public class PerfSDK {
    private static final PerfSDK INSTANCE = new PerfSDK();
    private final AtomicInteger lastId = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    private static class Task {
        final String uri;
        final long start = System.currentTimeMillis();

        Task(String uri) {
            this.uri = uri;
        }
    }

    public static PerfSDK getInstance() {
        return INSTANCE;
    }

    public int startTask(int scene, String uri) {
        int taskId = lastId.incrementAndGet();
        tasks.put(taskId, new Task(uri));
        return taskId;
    }

    /** An unknown or already ended task id is ignored. */
    public void endTaskByIdAndCode(int scene, int taskId, String code) {
        Task task = tasks.remove(taskId);
        if (task != null) {
            PerfLog.debug("PerfSDK", "scode=" + scene + " uri=" + task.uri + " timecost="
                    + (System.currentTimeMillis() - task.start) + " code=" + code);
        }
    }
}
