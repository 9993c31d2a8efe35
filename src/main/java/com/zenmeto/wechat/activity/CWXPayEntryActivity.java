/*
 * Receives payment results from the WeChat SDK and turns them into two subclass callbacks. An
 * error code of 0 calls onPaySuccess with the payment's extData, while -1 and -2 call onPayFailed
 * with a message built from the code, the text and the extData. Other codes and non-PayResp
 * responses are dropped.
 */
package com.zenmeto.wechat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import h.h.wechat.WechatManager;

/**
 * 保存支付的回调
 *
 * WXPayEntryActivity
 *
 */
public abstract class CWXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public final static String TAG = "CWXPayEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WechatManager.getInstance().handleIntent(getIntent(),this);
        finish();
    }

    /**
     * A relaunch while this activity still exists arrives here instead of onCreate, so the new
     * intent gets the same hand-off and immediate finish.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WechatManager.getInstance().handleIntent(intent,this);
        finish();
    }


    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == 5) {

            if (resp instanceof PayResp) {
                PayResp payResp = (PayResp) resp;
                String resultInfo = "extraData:" + payResp.extData;//支付结果

                switch (resp.errCode) {
                    case 0:
                        onPaySuccess(payResp.extData);
                        break;
                    case -1:
                    case -2:
                        // The parts are joined with no separators. For example, code -2 with
                        // errStr null and extData "A1" gives "支付失败，errorCode: -2msg: nullext data:
                        // A1".
                        onPayFailed("支付失败，errorCode: " + resp.errCode + "msg: " + resp.errStr + "ext data: " + payResp.extData);
                    default:
                        break;
                }
            }
        }
    }

    public abstract void onPaySuccess(String extraData);

    public abstract void onPayFailed(String err);
}
