/*
 * Keeps open sessions by id and, inside each session, one Cache per key that the session's Updater
 * builds and updates. update routes an entry to Session.update under the session lock. Flushing
 * drains a cache into StatisContent records, stamps each record with the session id and hands it
 * to the reporter, then asks the FlushListener whether to keep or drop the cache.
 */
package app.stats.aggregate2;

import com.belviren.hiidostatis.api.StatisContent;

import app.stat.core.ModuleConfig;
import app.stats.sdk.metric.ContentReporter;
import app.stats.sdk.metric.SessionStore;
import app.stats.sdk.metric.util.MapChecks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StatsSessionManager implements SessionStore {

    public ModuleConfig context;
    public ContentReporter reporter;
    public Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

    public StatsSessionManager(ModuleConfig context, ContentReporter reporter) {
        this.context = context;
        this.reporter = reporter;
    }

    @Override
    public boolean flushSession(String sessionId) {
        return flushSessionExcept(sessionId, null);
    }

    @Override
    public boolean update(String sessionId, String key, Object value) {
        // Entries for unknown or closed sessions are dropped and reported as false.
        Session session = sessions.get(sessionId);
        if (session != null) {
            return session.update(key, value);
        }
        return false;
    }

    @Override
    public void openSession(String sessionId, String appKey, Updater statAggregator, FlushListener listener) {
        Session s = new Session(sessionId, appKey, statAggregator, listener);
        // An existing session with the same id is replaced without its caches being sent.
        sessions.put(sessionId, s);
    }

    @Override
    public void closeSession(String sessionId) {
        // Removing the session first makes later updates return false; flushAll then sends the
        // remaining caches without consulting the listener.
        Session session = sessions.remove(sessionId);
        if (session == null) {
            return;
        }
        session.flushAll();
    }

    @Override
    public boolean flushKey(String sessionId, String key) {
        Session session = sessions.get(sessionId);
        if (session == null) {
            return false;
        }
        // Returns true for a known session even when the key had no cache.
        session.flushAndRemove(key);
        return true;
    }

    @Override
    public boolean flushSessionExcept(String sessionId, Set<String> excludeKeys) {
        Session session = sessions.get(sessionId);
        if (session == null) {
            return false;
        }
        List<Map.Entry<String, Cache>> keys;
        synchronized (session) {
            // The entries are copied under the session lock because flushAndRemove changes
            // statCaches. Each key then takes the lock again on its own, so updates can land
            // between keys.
            keys = new ArrayList<Map.Entry<String, Cache>>(session.statCaches.entrySet());
        }
        for (Map.Entry<String, Cache> k : keys) {
            if (excludeKeys != null) {
                if (excludeKeys.contains(k.getKey())) {
                    continue;
                }
            }
            session.flushAndRemove(k.getKey());
        }
        return true;
    }

    public class Session {
        public final SessionStore.Updater aggregator;
        public final SessionStore.FlushListener listener;
        public final String appKey;
        public final String sessionId;
        public Map<String, SessionStore.Cache> statCaches = new HashMap<String, SessionStore.Cache>();

        public Session(final String sessionId, final String appKey, SessionStore.Updater aggregator, SessionStore.FlushListener listener) {
            this.sessionId = sessionId;
            this.appKey = appKey;
            this.aggregator = aggregator;
            this.listener = listener;
        }

        private synchronized void flushAndRemove(String key) {
            Cache cache = statCaches.get(key);
            if (cache == null) {
                return;
            }
            send(key, cache);
            // Without a listener, the drained cache stays in the map.
            if (listener != null) {
                cache = listener.afterFlush(key, cache);
                if (cache == null) {
                    statCaches.remove(key);
                } else {
                    statCaches.put(key, cache);
                }
            }
        }

        private void send(String key, Cache cache) {
            List<StatisContent> statisContents = cache.drain(appKey, key);
            if (statisContents != null && !statisContents.isEmpty()) {
                for (StatisContent content : statisContents) {
                    // The session id is added after drain, so every record carries it.
                    content.putString("session", sessionId);
                    reporter.report(content);
                }
            }
        }

        public void flushAll() {
            if (!MapChecks.isEmpty(statCaches)) {
                // One try wraps the whole loop, so a failure stops the sends for the remaining
                // keys.
                try {
                    for (Map.Entry<String, SessionStore.Cache> e : statCaches.entrySet()) {
                        send(e.getKey(), e.getValue());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public synchronized boolean update(String key, Object entry) {
            try {
                Cache cache = statCaches.get(key);
                // merge gets null for a new key, and its return value becomes the stored cache. On
                // an exception the stored entry is not replaced and false is returned.
                cache = aggregator.merge(cache, key, entry);
                statCaches.put(key, cache);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

    }
}
