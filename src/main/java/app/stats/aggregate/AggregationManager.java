/*
 * Wraps stored values in MetricPoints and passes them to the delegate NetProvider, acting as its
 * updater and flusher so each session key folds its points into a MetricCache. track opens the
 * session with this object as both callbacks, marks it in blockedNames and adds it to one
 * FlushTask per interval, shared by all sessions with that interval. Tasks flush a session while
 * it stays in blockedNames; after close unblocks it, each task drops it on its next run.
 */
package app.stats.aggregate;

import app.stats.core.base.timer.Task;
import app.stats.core.base.timer.Timer;

import app.stats.core.metric.NetProvider;
import app.stats.core.metric.StorageProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AggregationManager implements StorageProvider, NetProvider.Flusher, NetProvider.Updater {

    public NetProvider delegate;
    public Timer timer;

    //正在跟踪的session名
    public Set<String> blockedNames = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * One FlushTask per interval in ms; later sessions or keys with that interval join it instead
     * of scheduling another.
     */
    public Map<Long, FlushTask> tasksByInterval = new HashMap<Long, FlushTask>();
    /**
     * Per session, the keys given their own intervals in track, which the session-wide flush
     * skips; set only when expiresInMs > 0.
     */
    public Map<String, Set<String>> keysBySession = new ConcurrentHashMap<String, Set<String>>();

    public AggregationManager(NetProvider delegate){
        this.delegate = delegate;
    }

    /**
     * True once close has taken the session out of blockedNames.
     */
    private boolean isAllowed(String sessionName){
        return !this.blockedNames.contains(sessionName);
    }

    private synchronized void unblock(String sessionName){
        this.blockedNames.remove(sessionName);
    }

    /**
     * 存储数据
     */
    @Override
    public boolean storeAll(String key, String eventId, List<MetricPoint> pointList, Map<String,String> tags, Map<String,String> extraTags){
        // Every point gets the same tags and extraTags, replacing what it held; true is returned
        // whatever the delegate answers.
        for (MetricPoint point : pointList){
            point.tags = tags;
            point.extraTags = extraTags;
            this.delegate.accept(key, eventId, point);
        }
        return true;
    }

    @Override
    public boolean store(String key, String eventId, Aggregator aggregator, String metricName, Number value, Map<String,String> tags, Map<String,String> extraTags) {
        MetricPoint point = new MetricPoint(aggregator, metricName, value);
        point.tags = tags;
        point.extraTags = extraTags;
        return this.delegate.accept(key, eventId, point);
    }

    @Override
    public NetProvider.Collector update(NetProvider.Collector container, String key, Object data) {
        // Called back by the delegate; a null container marks the first point for this key, so a
        // new MetricCache is made.
        MetricPoint point = (MetricPoint) data;
        MetricCache cache = (MetricCache) container;
        if(cache == null){
            cache = new MetricCache();
        }
        // Points with equal tag sets share a tagKey and fold into one Accumulator per metric name;
        // a new one starts with null value and zero count.
        String tagKey = point.tagKey();
        Accumulator accumulator = cache.get(tagKey, point.name);
        if(accumulator == null){
            accumulator = new Accumulator();
        }
        accumulator = point.aggregator.combine(point.value, accumulator);
        cache.put(tagKey, point.name, accumulator, point.extraTags);
        return cache;
    }

    public boolean flush(String key){
        return this.flushExcept(key, null);
    }

    @Override
    public boolean flushExcept(String key, Set<String> exceptKeys) {
        return this.delegate.flushExcept(key, exceptKeys);
    }

    /**
     * 返回null, 刷新后移除数据
     */
    @Override
    public NetProvider.Collector onFlush(String key, NetProvider.Collector container) {
        return null;
    }


    /**
     * 跟踪session
     */
    @Override
    public synchronized void track(String name, String eventId, final long expiresInMs, Map<String, Long> updateTimeages){
        this.delegate.open(name, eventId, this, this);
        this.blockedNames.add(name);
        // With expiresInMs <= 0 no session-wide task is set, and only keys in updateTimeages flush
        // on timers.
        if(expiresInMs > 0) {
            FlushTask task = this.tasksByInterval.get(expiresInMs);
            if (task == null) {
                task = new FlushTask();
                task.addName(name);
                this.tasksByInterval.put(expiresInMs, task);
                if (this.timer == null) {
                    this.timer = new Timer();
                }
                this.timer.schedule(task, expiresInMs, expiresInMs);
            } else {
                task.addName(name);
            }
        }
        // Maps keys to their own intervals. Example: {k=5000} with expiresInMs 60000 puts k on the
        // 5000 task and in keysBySession, so the 60000 task flushes every other key.
        if(updateTimeages != null){
            Map<Long, FlushTask> addTasks = new HashMap<Long, FlushTask>();
            Set<String> keys = new HashSet<String>();
            for (Map.Entry<String, Long> entry : updateTimeages.entrySet()){
                FlushTask task = this.tasksByInterval.get(entry.getValue());
                if(task == null){
                    task = new FlushTask();
                    this.tasksByInterval.put(entry.getValue(), task);
                    addTasks.put(entry.getValue(), task);
                }
                task.addKey(name, entry.getKey());
                keys.add(entry.getKey());
            }
            if(expiresInMs > 0) {
                this.keysBySession.put(name, keys);
            }
            if(this.timer == null)this.timer = new Timer();
            // Only tasks created in this call are scheduled; reused ones already run.
            for(Map.Entry<Long, FlushTask> entry : addTasks.entrySet()){
                this.timer.schedule(entry.getValue(), entry.getKey(), entry.getKey());
            }
        }
    }

    /**
     * 定时任务
     */
    public class FlushTask extends Task {

        public Map<String, List<String>> pendingKeys = new HashMap<String, List<String>>();
        public Set<String> pendingNames = new HashSet<String>();

        public synchronized void addKey(String sessionId, String key){
            List<String> s = this.pendingKeys.get(sessionId);
            if(s == null){
                s = new ArrayList<String>();
                this.pendingKeys.put(sessionId, s);
            }
            s.add(key);
        }

        public synchronized void addName(String name){
            this.pendingNames.add(name);
        }

        @Override
        public synchronized void run() {
            // Sessions no longer tracked are gathered and removed after both loops, as removing
            // while iterating would break the iteration.
            List<String> flushed = new ArrayList<String>();
            for(String name : this.pendingNames){
                if(isAllowed(name)){
                    flushed.add(name);
                }else {
                    Set<String> exclusive = keysBySession.get(name);
                    // A tracked session is flushed apart from its own-interval keys; a null set
                    // flushes all of them.
                    delegate.flushExcept(name, exclusive);
                }
            }
            for(Map.Entry<String, List<String>> entry : this.pendingKeys.entrySet()){
                if(isAllowed(entry.getKey())){
                    flushed.add(entry.getKey());
                }else {
                    for(String key : entry.getValue()){
                        // Flushes each listed key one by one through the delegate.
                        delegate.removeEntry(entry.getKey(), key);
                    }
                }
            }
            for(String key : flushed){
                this.pendingNames.remove(key);
                this.pendingKeys.remove(key);
            }
        }
    }

    @Override
    public void close(String sessionId) {
        // The delegate closes the session first; unblocking last lets every FlushTask drop the
        // name on its next run.
        this.delegate.close(sessionId);
        this.keysBySession.remove(sessionId);
        this.unblock(sessionId);
    }

    @Override
    public boolean removeEntry(String sessionId, String key) {
        return this.delegate.removeEntry(sessionId, key);
    }
}
