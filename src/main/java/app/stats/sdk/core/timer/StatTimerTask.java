package app.stats.sdk.core.timer;

/**
 * A repeating job for {@link StatTimer}.
 */
public abstract class StatTimerTask extends java.util.TimerTask {
}
