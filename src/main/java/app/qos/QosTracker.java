/*
 * Starts PerfSDK tasks and keeps their ids so they can be ended later; each pending entry is
 * dropped after EXPIRE_MS.
 */
package app.qos;

import perf.common.PerfSDK;
import app.executor.ExecutorHub;

import java.util.HashMap;
import java.util.Map;

public class QosTracker {
    public static final int EXPIRE_MS = 60000;
    public Map<String, Integer> pending;

    public QosTracker() {
        this.pending = new HashMap<>();
    }

    public void finish(int scene, String uri, String code){
        // Looks up by uri, while start stores by key, so a task is found only if start was called
        // with a key equal to the uri.
        Integer taskId = pending.remove(uri);
        if(taskId != null){
            PerfSDK.getInstance().endTaskByIdAndCode(scene, taskId, code);
        }
    }

    public void start(int scene, String uri, String key){
        int taskId = PerfSDK.getInstance().startTask(scene, uri);
        pending.put(key, taskId);

        // drop the pending task if it was not finished in time
        ExecutorHub.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Removes whatever is under the key at that moment, so if start ran again for the
                // same key within 60 s, the newer id is also dropped.
                pending.remove(key);
            }
        }, EXPIRE_MS);
    }
}
