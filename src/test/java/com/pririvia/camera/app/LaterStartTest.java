/*
 * Replays a second launch inside one Robolectric process and checks what stored consent unlocks.
 * It waits for the policy version an earlier launch saved, marks consent, reruns the init service,
 * and checks that the launcher goes straight to CameraActivity without a dialog. The same process
 * then logs in through the stubbed WeChat answer from the store screen's profile entry, and
 * delivers a push message until a notification is posted. The steps share state through KvStore,
 * AppPreferences and the stub server's data, so they must run in the order written.
 */
package com.pririvia.camera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import apiserver.ApiData;
import app.device.AppPreferences;
import app.push.PushServiceTest;
import app.support.common.storage.KvStore;
import com.pririvia.camera.Await;
import com.pririvia.camera.StubServerTest;
import com.pririvia.camera.camera.ui.CameraActivity;
import com.pririvia.camera.init.BaseInitService;
import com.pririvia.camera.init.api.InitService;
import com.pririvia.camera.store.ui.activity.StoreActivity;
import com.pririvia.camera.usecenter.LoginTest;
import com.pririvia.camera.usecenter.api.UserCenterService;
import com.pririvia.camera.wxapi.WeChatApp;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import tv.athena.core.axis.Axis;

/**
 * A later start: with the consent of an earlier launch stored when the app's init runs, the
 * launcher opens the first screen with no dialog, and the parts the consent unlocks are started:
 * a WeChat login from the store's profile entry logs the user in, and a push message shows. The app
 * keeps the consent across the tests of a class, so this one has a class of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class LaterStartTest extends StubServerTest {

    @Test
    public void aLaterStartStartsWeChatLoginAndPush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first launch kept the policy's version, and the user agreed to it.
        assertTrue(Await.until(() -> !KvStore.defaultStore().getString("privacy_version", "").isEmpty(), 30000));
        // The two values together record consent with no pending policy update, and the no-dialog
        // check below relies on them being set before init runs.
        KvStore.defaultStore().putBoolean("isPrivacyUpdate", false);
        AppPreferences.AppPrefs.setCheckPrivacy(true);
        // The new process's init, as FimoApplication runs it.
        Axis.Companion.getService(InitService.class).init(app, new BaseInitService());

        // ShadowDialog.getLatestDialog returns the last dialog shown in this test, so null here
        // means the launch showed none.
        StartActivity activity = StartActivityTest.launch();
        assertNull(ShadowDialog.getLatestDialog());
        // Waits up to 20 seconds for the launcher to start its next screen, and takes that
        // screen's intent.
        Intent next = StartActivityTest.waitForStartedActivity(activity, 20000);
        assertNotNull("no screen started", next);
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());

        // The WeChat hook is installed before the click so the login request is caught; the code
        // "code-ann" maps to the user "Ann" that answerLogin hands back.
        WeChatApp.install();
        server.data.weChatCodes.put("code-ann", new ApiData.WeChatUser("openid-ann", "Ann"));
        // StoreActivity.Companion.start needs an activity to start from, so a bare
        // FragmentActivity hosts it, and the store is built from the intent the host recorded.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StoreActivity.Companion.start(host, 0);
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().visible().get();
        // The profile entry opens the login, and tapWeChat then presses its WeChat button.
        store.findViewById(com.pririvia.camera.store.R.id.info).performClick();
        WeChatApp.answerLogin(LoginTest.tapWeChat(), "code-ann");
        UserCenterService users = Axis.Companion.getService(UserCenterService.class);
        // The stored user is polled because the login finishes asynchronously through the stub
        // server.
        assertTrue("not logged in", Await.until(() -> users.getUserInfoFromSp() != null, 30000));
        assertEquals("Ann", users.getUserInfoFromSp().getName());

        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The payload is sent as a JSON string nested inside the outer message's "payload" field,
        // not as an object.
        JSONObject payload = new JSONObject().put("title", "New film").put("desc", "EK 80 is here")
                .put("action", "filmcam://app.example?type=4&content=0");
        PushServiceTest.deliver(new JSONObject().put("msgid", 102L).put("pushid", 8L)
                .put("payload", payload.toString()).toString());
        // size() counts the notifications posted so far, so any posted notification passes.
        assertTrue("no notification", Await.until(() -> notifications.size() > 0, 30000));
    }
}
