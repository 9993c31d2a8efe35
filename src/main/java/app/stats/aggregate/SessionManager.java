/*
 * Keeps open sessions by id, each holding one collector per key, and sends collected contents
 * through the StatsProvider. accept passes data to the session's updater and stores the collector
 * it returns; removeEntry and flushExcept collect a key's contents, tag them with the session id,
 * send them, then let the flusher replace or drop the collector. On an unknown id, accept,
 * flushExcept and removeEntry return false. close removes the session and sends what its entries
 * still hold.
 */
package app.stats.aggregate;

import com.yy.hiidostatis.api.StatisContent;

import com.yy.hiidostatis.api.HiidoSDK.SdkConfig;
import app.stats.core.metric.NetProvider;
import app.stats.core.metric.StatsProvider;
import app.stats.core.metric.util.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * metric数据按session分类处理
 *
 */
public class SessionManager implements NetProvider {

    public StatsProvider context;
    public SdkConfig sender;

    public Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

    public SessionManager(SdkConfig sender, StatsProvider context){
        this.sender = sender;
        this.context = context;
    }

    public class Session{

        public final String sessionId;
        public final String eventId;
        public final Updater updater;
        public final Flusher flusher;
        //保存实际数据的容器
        public Map<String, Collector> entries = new HashMap<String, Collector>();

        public Session(String sessionId, String eventId, Updater updater, Flusher flusher){
            this.sessionId = sessionId;
            this.eventId = eventId;
            this.updater = updater;
            this.flusher = flusher;
        }

        /**
         * Unknown keys are ignored; contents are sent before onFlush, so a null result drops the
         * entry only after its data went out.
         */
        private synchronized void removeEntry(String key){
            Collector oc = this.entries.get(key);
            if(oc == null)return;
            flushEntry(key, oc);
            // With no flusher the collector stays in place after sending.
            if(this.flusher != null){
                Collector nc = this.flusher.onFlush(key, oc);
                if(nc == null){
                    this.entries.remove(key);
                }else {
                    this.entries.put(key, nc);
                }
            }
        }

        private void flushEntry(String key, Collector collector){
            List<StatisContent> contents = collector.collect(this.eventId, key);
            // A null or empty list sends nothing.
            if(contents != null && !contents.isEmpty()){
                for (StatisContent c : contents){
                    c.putString("session", this.sessionId);
                    context.send(c);
                }
            }
        }

        //上传所有数据
        public void flushAll(){
            // Sends without removing entries; an exception from one entry ends the loop, so later
            // entries are not sent.
            if(!MapUtils.isEmpty(entries)){
                try {
                    for(Map.Entry<String, Collector> entry : entries.entrySet()){
                        flushEntry(entry.getKey(), entry.getValue());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }

        //插入数据, 同时回调
        public synchronized boolean accept(String key, Object data){
            try {
                // A missing key gives the updater a null collector; whatever it returns, null
                // included, is stored. An exception leaves the entry unchanged and yields false.
                Collector oc = this.entries.get(key);
                Collector nc = this.updater.update(oc, key, data);
                this.entries.put(key, nc);
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }

    @Override
    public boolean flush(String sessionId){
        return this.flushExcept(sessionId, null);
    }

    @Override
    public boolean flushExcept(String sessionId, Set<String> exceptKeys) {
        Session session = this.sessions.get(sessionId);
        if(session == null)return false;
        List<Map.Entry<String, Collector>> entries;
        // Copied under the session lock because removeEntry changes the map; each removal then
        // takes the lock again.
        synchronized (session) {
            entries = new ArrayList<Map.Entry<String, Collector>>(session.entries.entrySet());
        }
        for(Map.Entry<String, Collector> e : entries){
            // A null exceptKeys flushes every key.
            if(exceptKeys == null || !exceptKeys.contains(e.getKey())){
                session.removeEntry(e.getKey());
            }
        }
        return true;
    }

    @Override
    public boolean removeEntry(String sessionId, String key) {
        Session session = this.sessions.get(sessionId);
        if(session == null)return false;
        session.removeEntry(key);
        return true;
    }

    @Override
    public boolean accept(String sessionId, String key, Object data) {
        Session session = this.sessions.get(sessionId);
        if(session != null){
            return session.accept(key, data);
        }else {
            return false;
        }
    }

    @Override
    public void open(String sessionId, String eventId, Updater updater, Flusher flusher) {
        // An existing session with the same id is replaced without being flushed.
        Session session = new Session(sessionId, eventId, updater, flusher);
        this.sessions.put(sessionId, session);
    }

    @Override
    public void close(String sessionId) {
        // Removing first makes later accepts for this id return false while the remaining data is
        // sent.
        Session session = this.sessions.remove(sessionId);
        if(session == null)return;
        session.flushAll();
    }
}
