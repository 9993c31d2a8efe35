/*
 * Lets tests act as the WeChat app. install registers a package under WeChat's package name,
 * signed with the signature value the SDK itself holds. nextRequest finds the intent the app's SDK
 * call started toward that package. answerLogin and answerPay rebuild that request, fill in a
 * response and hand it to the app's own WXEntryActivity or WXPayEntryActivity. A test installs
 * first, triggers a login or a payment, takes the request with nextRequest and then answers it.
 * Whether a payment succeeded is whatever the test passes in.
 */
package com.pririvia.camera.wxapi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import java.lang.reflect.Field;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test stand-in for WeChat's app on the Robolectric device: installed under its package, it takes the
 * requests that the WeChat SDK sends it and answers them through the app's wxapi activities, in the
 * form WeChat's app uses. It takes no payment: whether the user paid is the test's word.
 */
public final class WeChatApp {

    /**
     * Both the installed package and the filter in nextRequest use this name, so a request is
     * recognised only if it targets the installed package.
     */
    static final String PACKAGE = "com.tencent.mm";

    private WeChatApp() {
    }

    /** Puts WeChat's app on the device, signed as WeChat's app is. */
    public static void install() throws Exception {
        // The signature is read by reflection from the SDK's own private constant, so the
        // installed package always carries the exact value the SDK holds.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.plugin.wallet.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The next request the app sent to WeChat (other started screens are passed over), or null. */
    public static Intent nextRequest() {
        Application app = RuntimeEnvironment.getApplication();
        // Started intents are consumed as they are read. Any other screens started before the
        // request are dropped from the queue and are not left for later checks.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && PACKAGE.equals(intent.getComponent().getPackageName())) {
                return intent;
            }
        }
        // Null means the queue ran out without any intent aimed at the WeChat package.
        return null;
    }

    /** Answers a login request with the authorization code WeChat issued for it. */
    public static void answerLogin(Intent request, String code) {
        // The request's extras are parsed back into the SDK's request type, so the response can
        // echo the same state and transaction the app sent.
        SendAuth.Req req = new SendAuth.Req(request.getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = req.state;
        resp.transaction = req.transaction;
        answer(request, resp, WXEntryActivity.class);
    }

    /** Answers a pay request as WeChat's app does once the user paid, or else cancelled. */
    public static void answerPay(Intent request, boolean paid) {
        PayReq req = new PayReq();
        req.fromBundle(request.getExtras());
        PayResp resp = new PayResp();
        // A payment that did not happen is reported as a user cancel, not as a general failure
        // code.
        resp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = req.prepayId;
        resp.extData = req.extData;
        resp.transaction = req.transaction;
        answer(request, resp, WXPayEntryActivity.class);
    }

    private static void answer(Intent request, BaseResp resp, Class<? extends Activity> entry) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The response is addressed by class name to the entry activity inside the app's own
        // package, carrying the response bundle as extras.
        Intent intent = new Intent().setClassName(app.getPackageName(), entry.getName()).putExtras(bundle);
        // The content names the requesting package, read from the request's extras, so the
        // response is addressed back to the app that asked.
        String content = "weixin://sendresp?appid=" + request.getStringExtra("_mmessage_appPackage");
        int sdkVersion = request.getIntExtra("_mmessage_sdkVersion", 0);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", PACKAGE);
        // The checksum is computed from the same content, SDK version and package written just
        // above. Change them together, or the set no longer matches.
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, PACKAGE));
        // Only create is run on the entry activity, so its later lifecycle stages never happen in
        // the test.
        Robolectric.buildActivity(entry, intent).create();
    }
}
