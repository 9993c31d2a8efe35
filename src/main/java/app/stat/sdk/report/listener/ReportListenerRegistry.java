/*
 * Two copy-on-write lists hold a module's listeners and callbacks. Iteration therefore works on a
 * snapshot while other threads add or remove entries.
 */
package app.stat.sdk.report.listener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners and callbacks of one ModuleConfig.
 */
public class ReportListenerRegistry {
    public final List<ReportListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * There is no add method for callbacks, so entries go straight into this public list.
     */
    public final List<ReportCallback> callbacks = new CopyOnWriteArrayList<>();

    public void addListener(ReportListener listener) {
        // Nulls and duplicates are ignored, so a listener registered twice is stored once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ReportListener listener) {
        listeners.remove(listener);
    }

    public void removeCallback(ReportCallback callback) {
        callbacks.remove(callback);
    }
}
