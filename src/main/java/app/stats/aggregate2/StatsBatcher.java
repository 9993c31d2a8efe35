/*
 * Front end for recording metrics: record and recordAll wrap samples as MetricEntry objects and
 * pass them to a SessionStore, which calls back merge to fold each one into a StatCache keyed by
 * eventId and tag set. register opens the session with this object as both updater and flush
 * listener, and schedules timer tasks that are shared per interval. Those tasks flush the session
 * until unregister removes it from pendingKeys. afterFlush returns null, so every flushed cache is
 * discarded and aggregation starts over.
 */
package app.stats.aggregate2;

import app.stats.sdk.core.timer.StatTimer;
import app.stats.sdk.core.timer.StatTimerTask;
import app.stats.sdk.metric.MetricRecorder;
import app.stats.sdk.metric.SessionStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StatsBatcher implements MetricRecorder, SessionStore.FlushListener, SessionStore.Updater {

    public SessionStore delegate;
    /**
     * Per session, the cache keys that are flushed on their own intervals and that the
     * session-wide flush skips.
     */
    public Map<String, Set<String>> keyToGroups = new ConcurrentHashMap<String, Set<String>>();
    public StatTimer timer;

    /**
     * One task per interval in milliseconds, shared by every session and group that uses that
     * interval.
     */
    public Map<Long, FlushTask> timerTasks = new HashMap<Long, FlushTask>();

    /**
     * Sessions that are still registered; timer tasks drop any key that is no longer here on their
     * next run.
     */
    public Set<String> pendingKeys = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public StatsBatcher(SessionStore delegate) {
        this.delegate = delegate;
    }

    public boolean flush(String sessionId) {
        return flushExcept(sessionId, null);
    }

    @Override
    public boolean flushMetric(String sessionId, String metricName) {
        // metricName is looked up as a cache key in the session, and those keys are the eventId
        // values passed to record.
        return delegate.flushKey(sessionId, metricName);
    }

    @Override
    public boolean record(String sessionId, String eventId, Aggregator aggregator, String metricName, Number value,
                          Map<String, String> tags, Map<String, String> extraTags) {
        MetricEntry metricEntry = new MetricEntry(aggregator, metricName, value);
        metricEntry.tags = tags;
        metricEntry.extraTags = extraTags;
        boolean r = delegate.update(sessionId, eventId, metricEntry);
        return r;
    }

    @Override
    public boolean recordAll(String sessionId, String eventId, List<MetricEntry> values, Map<String, String> extraTags, Map<String, String> tags) {
        // Each entry's tags are overwritten with the shared maps. Update results are ignored, so
        // this returns true even for an unknown session. Here extraTags comes before tags, unlike
        // in record.
        for (MetricEntry e : values) {
            e.tags = tags;
            e.extraTags = extraTags;
            delegate.update(sessionId, eventId, e);
        }
        return true;
    }

    @Override
    public synchronized void register(final String sessionId, final String eventId, long flushIntervalMs,
                                      Map<String, Long> valueGroupIntervals) {

        // Opening again under the same id replaces the session the store holds.
        delegate.openSession(sessionId, eventId, this, this);

        pendingKeys.add(sessionId);
        // A non-positive interval schedules no session-wide flush.
        if (flushIntervalMs > 0) {
            FlushTask task = timerTasks.get(flushIntervalMs);
            if (task == null) {
                task = new FlushTask();
                task.addKey(sessionId);
                timerTasks.put(flushIntervalMs, task);
                if (timer == null) {
                    timer = new StatTimer();
                }
                // The first run and the period both equal the interval.
                timer.schedule(task, flushIntervalMs, flushIntervalMs);
            } else {
                task.addKey(sessionId);
            }
        }

        if (valueGroupIntervals != null) {
            Map<Long, FlushTask> newTasks = new HashMap<Long, FlushTask>();
            Set<String> groups = new HashSet<String>();
            for (Map.Entry<String, Long> e : valueGroupIntervals.entrySet()) {
                // A group interval equal to the session interval reuses that task, which then
                // flushes both the group keys and the rest of the session.
                FlushTask task = timerTasks.get(e.getValue());
                if (task == null) {
                    task = new FlushTask();
                    timerTasks.put(e.getValue(), task);
                    newTasks.put(e.getValue(), task);
                }

                task.addMetric(sessionId, e.getKey());
                groups.add(e.getKey());
            }

            // Groups are recorded for exclusion only when there is a session-wide flush to exclude
            // them from.
            if (flushIntervalMs > 0)
                keyToGroups.put(sessionId, groups);

            if (timer == null) {
                timer = new StatTimer();
            }
            // Only tasks created in this call are scheduled here; reused ones are already running.
            for (Map.Entry<Long, FlushTask> e : newTasks.entrySet()) {
                timer.schedule(e.getValue(), e.getKey(), e.getKey());
            }
        }
    }

    @Override
    public void unregister(String s) {
        delegate.closeSession(s);
        // closeSession has already sent every cache before this bookkeeping is dropped.
        keyToGroups.remove(s);
        removePending(s);
    }

    private synchronized void removePending(String key) {
        pendingKeys.remove(key);
    }

    @Override
    public boolean flushExcept(String sessionId, Set<String> excludeMetrics) {
        return delegate.flushSessionExcept(sessionId, excludeMetrics);
    }

    @Override
    public SessionStore.Cache afterFlush(String key, SessionStore.Cache p) {
        // Null tells the session to remove the flushed cache, so the next update starts a new
        // StatCache.
        return null;
    }

    @Override
    public SessionStore.Cache merge(SessionStore.Cache c, String prepared, Object o) {
        MetricEntry metricEntry = (MetricEntry) o;
        StatCache statCache = (StatCache) c;
        if (statCache == null) {
            statCache = new StatCache();
        }
        // Samples with the same metric name and tag set share one MetricValue: SUM with 2 and then
        // 3 leaves Long 5.
        String tagsKey = metricEntry.tagsKey();
        MetricValue oldValue = statCache.get(tagsKey, metricEntry.metricName);
        if (oldValue == null) {
            oldValue = new MetricValue();
        }
        MetricValue r = metricEntry.aggregator.aggregate(metricEntry.value, oldValue);
        statCache.put(tagsKey, metricEntry.metricName, r, metricEntry.extraTags);

        return statCache;
    }

    public class FlushTask extends StatTimerTask {

        public Map<String, List<String>> pendingMetrics = new HashMap<String, List<String>>();
        public Set<String> sessionKeys = new HashSet<String>();

        public synchronized void addMetric(String key, String metricName) {
            List<String> list = pendingMetrics.get(key);
            if (list == null) {
                list = new ArrayList<String>();
                pendingMetrics.put(key, list);
            }
            list.add(metricName);
        }

        public synchronized void addKey(String key) {
            sessionKeys.add(key);
        }

        @Override
        public synchronized void run() {
            // Keys to drop are collected and removed after both loops, because removing them while
            // iterating these collections would throw.
            List<String> clearKeys = new ArrayList<String>();

            for (String e : sessionKeys) {
                if (isNotPending(e)) {
                    clearKeys.add(e);
                    continue;
                }
                Set<String> groupKeys = keyToGroups.get(e);
                delegate.flushSessionExcept(e, groupKeys);
            }

            for (Map.Entry<String, List<String>> e : pendingMetrics.entrySet()) {
                if (isNotPending(e.getKey())) {
                    clearKeys.add(e.getKey());
                    continue;
                }

                for (String metricName : e.getValue()) {
                    delegate.flushKey(e.getKey(), metricName);
                }
            }

            for (String k : clearKeys) {
                sessionKeys.remove(k);
                pendingMetrics.remove(k);
            }

        }
    }

    /**
     * Reads the concurrent pendingKeys set without taking the batcher lock.
     */
    private boolean isNotPending(String key) {
        return !pendingKeys.contains(key);
    }
}
