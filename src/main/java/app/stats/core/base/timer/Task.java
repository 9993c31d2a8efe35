package app.stats.core.base.timer;

/**
 * A repeating job for {@link Timer}.
 */
public abstract class Task extends java.util.TimerTask {
}
