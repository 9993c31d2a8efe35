/*
 * Named daemon java.util.Timer; all scheduled tasks share its single thread.
 */
package app.stats.core.base.timer;

/**
 * Runs the metric flush tasks on one background thread that does not keep the process alive.
 */
public class Timer extends java.util.Timer {
    public Timer() {
        super("stats-flush", true);
    }
}
