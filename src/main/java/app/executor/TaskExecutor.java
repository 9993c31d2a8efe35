/*
 * Forwards to ExecutorHub's shared instance; taskType is accepted but ignored there.
 */
package app.executor;

/**
 * Static entry to the shared background executor of {@link ExecutorHub}.
 */
public final class TaskExecutor {
    private TaskExecutor() {
    }

    public static void execute(Runnable r, long delayed, int taskType) {
        ExecutorHub.getExecutor().execute(r, delayed, taskType);
    }
}
