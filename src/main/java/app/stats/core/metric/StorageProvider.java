/*
 * Declares storage calls keyed by session. store adds one value with its Aggregator and storeAll
 * adds a list of MetricPoints, while track sets up a session's event id, expiry and
 * updateTimeages.
 */
package app.stats.core.metric;

import app.stats.aggregate.Aggregator;
import app.stats.aggregate.MetricPoint;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores metric points into tracked sessions (AggregationManager).
 */
public interface StorageProvider {

    /**
     * storeAll takes the same two tag maps as store, applied once for the whole list.
     */
    boolean storeAll(String key, String eventId, List<MetricPoint> pointList, Map<String, String> tags, Map<String, String> extraTags);

    boolean store(String key, String eventId, Aggregator aggregator, String metricName, Number value, Map<String, String> tags, Map<String, String> extraTags);

    boolean flushExcept(String key, Set<String> exceptKeys);

    void track(String name, String eventId, long expiresInMs, Map<String, Long> updateTimeages);

    void close(String sessionId);

    boolean removeEntry(String sessionId, String key);
}
