/*
 * Wraps the WeChat open SDK behind one process-wide instance. init must run first: it stores the
 * app id and secret, creates the IWXAPI and registers the app. Every other SDK-facing method calls
 * checkInit and throws otherwise. login, pay and the share methods first check that WeChat is
 * installed and then send a request or start WechatShareService. A login result comes back through
 * dispatchLoginResult, which posts to the LiveData stored by login. The URL builders produce OAuth
 * token and user-info addresses from the stored id and secret.
 */
package h.h.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.zenmeto.wechat.bean.WechatLoginResult;
import com.zenmeto.wechat.service.WechatShareService;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatManager {
    public static final String FRIEND = "friend";
    public static final String CIRCLE = "circle";
    // The system property fimo.api.url (a base URL ending in "/") stands in for WeChat's OAuth host.
    private final String accessTokenBaseUrl = System.getProperty("fimo.api.url", "https://api.weixin.qq.com/") + "sns/oauth2/access_token?";
    /**
     * Both base URLs are read once, when the instance is built, so setting the property later has
     * no effect.
     */
    private final String userInfoBaseUrl = System.getProperty("fimo.api.url", "https://api.weixin.qq.com/") + "sns/userinfo?";
    private String appId = "";
    private String appSecret = "";
    private String platform = "APP";
    private Context appContext;
    private IWXAPI api = null;
    /**
     * Set by login and cleared by dispatchLoginResult. Only one login can wait at a time, and a
     * second login replaces the first one's LiveData.
     */
    private MutableLiveData<WechatLoginResult> loginLiveData = null;

    private WechatManager() {

    }

    public static WechatManager getInstance() {
        return SingletonHolder.getInstance();
    }

    /**
     * The id and secret start as "", so this fails until init stores non-empty values.
     */
    private void checkInit() {
        if (api == null || appId.isEmpty() || appSecret.isEmpty()) {
            throw new IllegalStateException("please call init first");
        }
    }

    /**
     * Parameters are appended as given, without URL encoding. For example, code "abc" yields
     * "...access_token?appid=<id>&secret=<secret>&code=abc&grant_type=authorization_code".
     */
    public String buildAccessTokenUrl(String code) {
        return getAccessTokenBaseUrl() + "appid=" + appId + "&secret=" + appSecret + "&code=" + code + "&grant_type=authorization_code";
    }

    public String getAccessTokenBaseUrl() {
        return accessTokenBaseUrl;
    }

    public String buildUserInfoUrl(String accessToken, String openId) {
        return getUserInfoBaseUrl() + "access_token=" + accessToken + "&openid=" + openId;
    }

    public String getUserInfoBaseUrl() {
        return userInfoBaseUrl;
    }

    /**
     * Lets the SDK parse an intent delivered to a WeChat callback activity and route it to the
     * given handler.
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler iwxapiEventHandler) {
        checkInit();
        api.handleIntent(intent, iwxapiEventHandler);
    }

    public boolean isWxInstalled() {
        checkInit();
        return api.isWXAppInstalled();
    }

    /**
     * Throws through isWxInstalled before init. If showing the toast fails, the exception is
     * swallowed and the result is still returned.
     */
    public boolean ensureInstalled(Context context) {
        boolean installed = isWxInstalled();
        if (!installed) {
            try {
                Toast.makeText(context, "请先安装微信", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                if (e.getMessage() != null) {
                    String message = "wechat:" + e.getMessage();
                }
            }
        }
        return installed;
    }

    /**
     * The receiver is registered on the context passed in, not on appContext. Each call adds
     * another receiver. It is exported so the broadcast from the WeChat app can reach it.
     */
    public void init(Context context, String appId, String appSecret) {
        appContext = context.getApplicationContext();
        this.appId = appId;
        this.appSecret = appSecret;
        api = WXAPIFactory.createWXAPI(appContext, appId, true);
        api.registerApp(this.appId);

        // 监听微信刷新广播，重新注册该app
        ContextCompat.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp(WechatManager.this.appId);
            }
        }, new IntentFilter(com.tencent.mm.opensdk.constants.ConstantsAPI.ACTION_REFRESH_WXAPP), ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * Returns true only when WeChat is not installed, meaning nothing was sent. False means the
     * auth request went out.
     */
    public boolean login(MutableLiveData<WechatLoginResult> liveData, String data) {
        checkInit();
        final boolean installed = isWxInstalled();
        if (installed) {
            // Stored before sendReq so the response path can find it when dispatchLoginResult
            // runs.
            loginLiveData = liveData;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "login";
            // The SDK echoes the transaction back in the response, so the caller's data rides
            // along with the login.
            req.transaction = data;
            api.sendReq(req);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the same return convention as login: true means WeChat is missing and no payment
     * request was sent.
     */
    public boolean pay(String prepayId, String partnerId, String timeStamp, String nonceStr, String sign, String extData) {
        checkInit();
        final boolean installed = isWxInstalled();
        if (installed) {
            PayReq request = new PayReq();
            request.appId = appId;
            request.partnerId = partnerId;
            request.prepayId = prepayId;
            // Fixed package value that the WeChat app-pay request format expects.
            request.packageValue = "Sign=WXPay";
            request.nonceStr = nonceStr;
            request.timeStamp = timeStamp;
            request.sign = sign;
            request.transaction = "pay";
            request.extData = extData;
            api.sendReq(request);
            return false;
        } else {
            return true;
        }
    }

    /**
     * postValue can be called from any thread. Clearing afterwards means each login result is
     * delivered at most once, and a later result with no pending login is dropped.
     */
    public void dispatchLoginResult(WechatLoginResult result) {
        if (loginLiveData != null) {
            loginLiveData.postValue(result);
        }
        loginLiveData = null;
    }

    /**
     * Unlike login and pay, this does not check that WeChat is installed.
     */
    public void sendRequest(BaseReq req) {
        checkInit();
        api.sendReq(req);
    }

    /**
     * Returns true when WeChat is missing. Otherwise the share work is handed to
     * WechatShareService and false is returned.
     */
    public boolean shareUrl(Context context, String title, String desc, String imageUrl, String targetUrl, boolean isFriend) {
        checkInit();
        final boolean installed = isWxInstalled();
        if (installed) {
            WechatShareService.startShareWebpage(context, targetUrl, title, desc, imageUrl, isFriend);
            return false;
        } else {
            return true;
        }
    }

    public boolean shareImageWithTitle(Context context, Bitmap bitmap, String title, boolean isFriend) {
        checkInit();
        final boolean installed = isWxInstalled();
        if (installed) {
            WechatShareService.startShareImageFile(context, bitmap, title, isFriend);
            return false;
        } else {
            return true;
        }
    }

    public boolean shareImage(Context context, Bitmap bitmap, boolean isFriend) {
        checkInit();
        final boolean installed = isWxInstalled();
        if (installed) {
            WechatShareService.startShareBitmap(context, bitmap, isFriend);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The instance is created during class initialization of this holder, which happens on the
     * first getInstance call.
     */
    static class SingletonHolder {
        private static WechatManager instance = new WechatManager();

        static WechatManager getInstance() {
            return instance;
        }
    }
}
