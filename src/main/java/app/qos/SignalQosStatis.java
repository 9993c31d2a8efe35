/*
 * Logs a signal request metric at debug level, then passes the same scene, uri, time cost and code
 * to HiidoSDK.reportWithType.
 */
package app.qos;

import app.log.facade.PerfLog;
import com.yy.hiidostatis.api.HiidoSDK;

public class SignalQosStatis {
    public static final String SIGNAL_TAG = "SignalQosStatis";

    public void report(int scene, String uri, long timeCost, String code){
        PerfLog.debug(SIGNAL_TAG, "reportSignalMetrics: scode=%d, uri=%s, timecost=%d, respCode=%s", scene, uri, timeCost, code);
        HiidoSDK.getInstance().reportWithType(scene, uri, timeCost, code);
    }
}
