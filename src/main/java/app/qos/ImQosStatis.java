/*
 * Logs an IM request metric at debug level, then passes the same scene, uri, time cost and code to
 * HiidoSDK.reportWithType.
 */
package app.qos;

import app.log.facade.PerfLog;
import com.yy.hiidostatis.api.HiidoSDK;

public class ImQosStatis {
    public static final String IM_TAG = "ImQosStatis";

    public void report(int scene, String uri, long timeCost, String code){
        PerfLog.debug(IM_TAG, "reportImMetrics: scode=%d, uri=%s, timecost=%d, respCode=%s", scene, uri, timeCost, code);
        HiidoSDK.getInstance().reportWithType(scene, uri, timeCost, code);
    }
}
