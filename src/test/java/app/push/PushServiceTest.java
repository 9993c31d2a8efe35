package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import apiserver.ApiServer;
import com.pririvia.camera.Await;
import com.pririvia.camera.init.api.InitService;
import com.yy.pushsvc.thirdparty.PushHuaweiMessageService;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import tv.athena.core.axis.Axis;

/**
 * Job 21: once push is started, a message that a vendor channel delivers to the app's service is
 * shown as a notification, and the same message delivered again is not shown twice.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private ApiServer server;

    @Before
    public void startApiServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ApiServer.URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopApiServer() {
        System.clearProperty(ApiServer.URL_PROPERTY);
        server.stop();
    }

    /** Delivers a data message as the HMS channel does: to the app's HMS message service. */
    private static void deliver(String data) {
        Intent intent = new Intent("com.huawei.push.action.MESSAGING_EVENT").putExtra("data", data);
        Robolectric.buildService(PushHuaweiMessageService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void vendorMessageIsShownOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Axis.Companion.getService(InitService.class).initThirdPartyLibrary(app, true);

        JSONObject payload = new JSONObject()
                .put("pic_url", "/no/pic.png")
                .put("title", "New film")
                .put("desc", "EK 80 is here")
                .put("action", "filmcam://app.example?type=useFilm&tip=fimoEK80");
        String message = new JSONObject().put("msgid", 101L).put("pushid", 7L)
                .put("payload", payload.toString()).toString();
        deliver(message);

        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertTrue("no notification", Await.until(() -> notifications.size() > 0, 10000));
        Notification shown = notifications.getAllNotifications().get(0);
        assertTrue(shown.contentIntent != null);

        deliver(message);
        Await.until(() -> notifications.size() > 1, 1000);
        assertEquals(1, notifications.size());
    }
}
