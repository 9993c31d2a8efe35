/*
 * Declares the session contract. open registers a session with an event id and two strategies.
 * accept hands each key's data to the Updater, which returns the Collector to keep. A flush asks
 * each Collector for StatisContent lists and then lets the Flusher keep or drop the key.
 */
package app.stats.core.metric;

import com.yy.hiidostatis.api.StatisContent;

import java.util.List;
import java.util.Set;

/**
 * Sessions of metric data, each holding one collector per key (SessionManager).
 */
public interface NetProvider {

    boolean flush(String sessionId);

    /**
     * exceptKeys names the keys that are left unflushed.
     */
    boolean flushExcept(String sessionId, Set<String> exceptKeys);

    boolean removeEntry(String sessionId, String key);

    boolean accept(String sessionId, String key, Object data);

    void open(String sessionId, String eventId, Updater updater, Flusher flusher);

    void close(String sessionId);

    /** Holds a key's data and turns it into contents when flushed. */
    interface Collector {
        List<StatisContent> collect(String eventId, String key);
    }

    /** Merges data into a key's collector and returns the collector to keep. */
    interface Updater {
        Collector update(Collector container, String key, Object data);
    }

    /** Called after a key was flushed; returns the collector to keep, or null to drop the key. */
    interface Flusher {
        Collector onFlush(String key, Collector container);
    }
}
