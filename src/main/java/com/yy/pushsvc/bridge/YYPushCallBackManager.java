/*
 * Process-wide registry, held in one instance created when the class loads, for the app-supplied
 * template manager, pre-message adapter, push callback and token callback. Setters replace the
 * stored object, null included. Getters return the stored object as is, except getPushCallback,
 * which falls back to a logging-only callback when none is set.
 */
package com.yy.pushsvc.bridge;

public class YYPushCallBackManager {

    public final static YYPushCallBackManager callInstance = new YYPushCallBackManager();
    public ITemplateManager mTemplateManager = null;
    public IPreMsgAdapter mPreMsgAdapter = null;
    public IPushCallback mPushCallback = null;
    public IYYPushTokenCallback mLocalPushTokenCallBack = null;

    /**
     * 获得单例
     *
     * @return 返回单例
     */
    public static YYPushCallBackManager getInstance() {
        return callInstance;
    }


    public ITemplateManager getTemplateManager() {
        return this.mTemplateManager;
    }

    public void setTemplateManager(ITemplateManager mTeplateManager) {
        this.mTemplateManager = mTeplateManager;
    }

    public IPreMsgAdapter getPreMsgAdapter() {
        return this.mPreMsgAdapter;
    }

    public void setPreMsgAdapter(IPreMsgAdapter mAdapter) {
        this.mPreMsgAdapter = mAdapter;
    }

    public IYYPushTokenCallback getPushTokenCallBack() {
        return mLocalPushTokenCallBack;
    }

    public void setPushTokenCallBack(IYYPushTokenCallback callBack) {
        this.mLocalPushTokenCallBack = callBack;
    }

    /**
     * With no callback set, each call returns a new AbsPushCallback that only logs; the fallback
     * is never stored, so a later setPushCallback takes effect at once.
     */
    public IPushCallback getPushCallback() {
        return mPushCallback == null ? new AbsPushCallback() {
        } : mPushCallback;
    }

    public void setPushCallback(IPushCallback pushCallback) {
        this.mPushCallback = pushCallback;
    }
}
