/*
 * Daemon java.util.Timer named stat-flush; its tasks run one at a time on its single thread.
 */
package app.stats.sdk.core.timer;

/**
 * Runs the metric flush tasks on one background thread that does not keep the process alive.
 */
public class StatTimer extends java.util.Timer {
    public StatTimer() {
        super("stat-flush", true);
    }
}
