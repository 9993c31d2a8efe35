/*
 * Collects third-party tokens and schedules the single ReportPushDeviceInfoTask instance whenever
 * a stored token is still not flagged as uploaded. addToken(), init() and retryUpload() all end in
 * uploadToken(), and each stops early when RegisterManager reports the biz platform type.
 * addToken() still stores the token before that check.
 */
package com.yy.pushsvc.services.report.token;

import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.manager.ReportTokenRequestManager;
import com.yy.pushsvc.manager.ThreadQueueManager;
import com.yy.pushsvc.newregist.RegisterManager;

import java.util.Map;

/**
 * 保存第三方token类型和对应的值,存在未上报的token时延迟3秒触发上报任务
 */
public class YYPushDeviceInfoHttpOptimize implements IReportThirdToken {
    public static final String TAG = "ReportThirdTokenOptimize";
    /**
     * Kept as one instance for the lifetime of this object, so that ThreadQueueManager.remove can
     * find the pending post by identity.
     */
    public ReportPushDeviceInfoTask reportPushDeviceInfoTask;

    public YYPushDeviceInfoHttpOptimize() {
        reportPushDeviceInfoTask = new ReportPushDeviceInfoTask();
    }

    //步骤1 取token
    @Override
    public void addToken(String tokenType, String token) {
        PushLog.inst().log(TAG, "[addToken] type : " + tokenType + ",token:" + token);
        RegisterManager.getInstance().onRegToken(tokenType, token);
        ReportTokenRequestManager.getInstance().addToken(tokenType, token);
        if (RegisterManager.getInstance().isBizPlatformType()){
            return;
        }
        uploadToken();
    }

    //步骤2 上报
    private void uploadToken(){
        // The first token not yet uploaded cancels any pending post and reposts with a 3000 ms
        // delay, so several tokens arriving within 3 seconds lead to one upload of the whole map;
        // entries after it are not scanned.
        for (Map.Entry<String, TokenInfo> entry : ReportTokenRequestManager.getInstance().getTokens().entrySet()) {
            if (!entry.getValue().isHasUploaded()) {
                PushLog.inst().log(TAG, "uploadToken");
                ThreadQueueManager.getInstance().remove(reportPushDeviceInfoTask);
                ThreadQueueManager.getInstance().postDelayed(reportPushDeviceInfoTask, 3000);
                return;
            } else {
                PushLog.inst().log(TAG, "uploadToken token has already uploaded, tokenType:" + entry.getKey());
            }
        }
    }

    //步骤3 初始化时检查token过期并上报
    @Override
    public void init() {
        if (RegisterManager.getInstance().isBizPlatformType()){
            return;
        }
        //检查token是否过期
        ReportTokenRequestManager.getInstance().checkTokenExpired();
        uploadToken();
    }

    //步骤4 重试上报
    @Override
    public void retryUpload(){
        PushLog.inst().log(TAG, "retryUpload");
        if (RegisterManager.getInstance().isBizPlatformType()) {
            return;
        }
        uploadToken();
    }


}
