/*
 * Wraps PerfSDK task start and end calls.
 */
package app.qos;

import perf.common.PerfSDK;

/**
 * 接口性能检测与上报
 */
public class QosForwarder {
    public QosForwarder() {}

    /**
     * Cuts at the first "?" only when it lies past index 0, so "/a?b=1" becomes "/a", but "?b=1"
     * is returned unchanged.
     */
    public static String stripQuery(String uri){
        int index = uri.indexOf("?");
        if(index > 0) return uri.substring(0, index);
        return uri;
    }

    public void forwardMetric(int scene, int taskId, String code){
        PerfSDK.getInstance().endTaskByIdAndCode(scene, taskId, code);
    }

    public int queryValue(int scene, String uri){
        return PerfSDK.getInstance().startTask(scene, uri);
    }
}
