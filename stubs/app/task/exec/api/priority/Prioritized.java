package app.task.exec.api.priority;

/**
 * Stand-in for the task library's priority interface (outside code, not served): a task that
 * tells its priority.
 */
public interface Prioritized {
    int getPriority();
}
