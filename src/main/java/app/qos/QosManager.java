/*
 * Single entry point for QoS reporting. Each public method creates its helper on first use and
 * delegates to it, so forwarder, imStats, signalStats and tracker stay null until needed.
 */
package app.qos;

public class QosManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    public static volatile QosManager instance;

    public QosForwarder forwarder;
    public ImQosStatis imStats;
    public SignalQosStatis signalStats;
    /**
     * Shared by startTrack and finishTrack, so a finish can see the pending ids from earlier
     * starts.
     */
    public QosTracker tracker;

    public QosManager() {}

    public static QosManager getInstance(){
        if(instance == null){
            synchronized (QosManager.class) {
                if(instance == null){
                    instance = new QosManager();
                }
            }
        }

        return  instance;
    }

    public void reportMetric(int scene, int taskId, String code){
        if(forwarder == null) forwarder = new QosForwarder();
        forwarder.forwardMetric(scene, taskId, code);
    }

    /**
     * Returns the PerfSDK task id from startTask; pass it to reportMetric with the same scene to
     * end that task.
     */
    public int queryCount(int scene, String uri){
        if(forwarder == null) forwarder = new QosForwarder();
        return forwarder.queryValue(scene, uri);
    }

    public void reportImMetric(int scene, String uri, long timeCost, String code){
        if(imStats == null) imStats = new ImQosStatis();
        imStats.report(scene, uri, timeCost, code);
    }

    public void reportSignalMetric(int scene, String uri, long timeCost, String code){
        if(signalStats == null) signalStats = new SignalQosStatis();
        signalStats.report(scene, uri, timeCost, code);
    }

    public void finishTrack(int scene, String uri, String code){
        if(tracker == null) tracker = new QosTracker();
        tracker.finish(scene, uri, code);
    }

    public void startTrack(int scene, String uri, String key){
        if(tracker == null) tracker = new QosTracker();
        tracker.start(scene, uri, key);
    }
}
