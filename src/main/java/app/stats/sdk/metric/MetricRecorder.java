/*
 * Declares the session lifecycle. A session is registered with an event id, a flush interval and
 * per-group intervals. It is fed through record or recordAll, flushed per metric or all but
 * excluded ones, and finally unregistered.
 */
package app.stats.sdk.metric;

import app.stats.aggregate2.Aggregator;
import app.stats.aggregate2.MetricEntry;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Records metrics into registered sessions and flushes them (StatsBatcher).
 */
public interface MetricRecorder {

    boolean flushMetric(String sessionId, String metricName);

    boolean record(String sessionId, String eventId, Aggregator aggregator, String metricName, Number value,
                   Map<String, String> tags, Map<String, String> extraTags);

    /**
     * recordAll lists extraTags before tags, the reverse of record's order, so positional
     * arguments must be swapped between the two.
     */
    boolean recordAll(String sessionId, String eventId, List<MetricEntry> values, Map<String, String> extraTags, Map<String, String> tags);

    void register(String sessionId, String eventId, long flushIntervalMs, Map<String, Long> valueGroupIntervals);

    void unregister(String sessionId);

    boolean flushExcept(String sessionId, Set<String> excludeMetrics);
}
