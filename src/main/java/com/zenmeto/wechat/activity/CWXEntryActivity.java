/*
 * Turns the WeChat SDK's auth response into a user profile through steps split with subclasses:
 * onResp takes the auth code and asks the subclass to fetch the access-token URL, parseAccessToken
 * reads that reply and asks for the user-info URL, and parseUserInfo builds a WechatLoginResult
 * for onLoginSuccess. The public fields carry state between these steps, so they must run in that
 * order. A failed auth or any JSON error ends in onError instead.
 */
package com.zenmeto.wechat.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.LogUtils;
import com.zenmeto.wechat.bean.WechatLoginResult;
import com.zenmeto.wechat.bean.WechatLoginResultType;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

import h.h.wechat.WechatManager;

/**
 * 保存授权登录&分享的回调
 */
public abstract class CWXEntryActivity extends FragmentActivity implements IWXAPIEventHandler {

    /**
     * These fields are filled by onResp and parseAccessToken so that parseUserInfo, later in the
     * chain, can build the result and pass the transaction on.
     */
    public String code = "";
    public String openId = "";
    public String unionId = "";
    public String transaction = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WechatManager.getInstance().handleIntent(getIntent(),this);
        // The activity has no screen of its own. It hands its launching intent to WechatManager,
        // with itself as the event handler, and then finishes at once.
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 只有授权登录的回调带有 code，分享的回调不在这里处理
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK && baseResp instanceof SendAuth.Resp) {
            transaction = baseResp.transaction;
            code = ((SendAuth.Resp) baseResp).code;
            requestAccessToken(WechatManager.getInstance().buildAccessTokenUrl(code));
        } else if (baseResp instanceof SendAuth.Resp) {
            // A failed auth reports the SDK's code and message. Responses of other types, such as
            // share results, match neither branch and are ignored.
            onError(new Exception("errCode: " + baseResp.errCode + ", errStr: " + baseResp.errStr));
        }
    }

    public abstract void requestAccessToken(String url);

    /**
     * Takes the token reply body. getString throws JSONException when openid, unionid or
     * access_token is absent, so a reply without unionid also ends in onError and never reaches
     * requestUserInfo.
     */
    public void parseAccessToken(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            LogUtils.i("json: " + data);
            openId = jsonObject.getString("openid");
            unionId = jsonObject.getString("unionid");
            String access_token = jsonObject.getString("access_token");
            String userInfoPath = WechatManager.getInstance().buildUserInfoUrl(access_token, openId);
            requestUserInfo(userInfoPath);

        } catch (JSONException e) {
            onError(e);
        }
    }

    public abstract void requestUserInfo(String url);

    public void parseUserInfo(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int sex = jsonObject.getInt("sex");
            String nickname = jsonObject.getString("nickname");
            String headImgUrl = jsonObject.getString("headimgurl");
            String country = jsonObject.getString("country");
            String province = jsonObject.getString("province");
            String city = jsonObject.getString("city");
            WechatLoginResult wechatData = new WechatLoginResult(
                    WechatLoginResultType.SUCCESS, openId, nickname,
                    headImgUrl, sex, country, province, city,unionId);
            onLoginSuccess(transaction, wechatData);

        } catch (JSONException e) {
            onError(e);
        }
    }


    public abstract void  onLoginSuccess(String transaction,WechatLoginResult result);

    public abstract void onError(Exception e);
}
