/*
 * Declares a session store. openSession registers an appKey with an Updater and a FlushListener,
 * and update merges a value into a key's Cache through the Updater. A flush drains each Cache into
 * StatisContent lists, after which the FlushListener decides whether the key stays.
 */
package app.stats.sdk.metric;

import com.belviren.hiidostatis.api.StatisContent;

import java.util.List;
import java.util.Set;

/**
 * Open sessions of metric data, each holding one cache per key (StatsSessionManager).
 */
public interface SessionStore {

    boolean flushSession(String sessionId);

    boolean update(String sessionId, String key, Object value);

    void openSession(String sessionId, String appKey, Updater updater, FlushListener listener);

    void closeSession(String sessionId);

    boolean flushKey(String sessionId, String key);

    /**
     * excludeKeys are left in their caches unflushed.
     */
    boolean flushSessionExcept(String sessionId, Set<String> excludeKeys);

    /** Holds a key's data and drains it into contents when flushed. */
    interface Cache {
        List<StatisContent> drain(String appKey, String eventId);
    }

    /** Called after a key was flushed; returns the cache to keep, or null to drop the key. */
    interface FlushListener {
        Cache afterFlush(String key, Cache cache);
    }

    /** Merges a value into a key's cache and returns the cache to keep. */
    interface Updater {
        Cache merge(Cache cache, String key, Object value);
    }
}
