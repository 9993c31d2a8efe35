/*
 * Each test runs against a fresh ApiServer whose base URL is published through a system property
 * and which is stopped afterwards. Messages come in the way the HMS channel delivers them, by
 * starting PushHuaweiMessageService with a MESSAGING_EVENT intent. The test then follows the
 * notification's saved intent through the click screen, StartActivity and CameraActivity, each
 * built from the intent the one before it started. The CameraDevice shadow lets the camera screen
 * run under Robolectric.
 */
package app.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import apiserver.ApiServer;
import app.device.AppPreferences;
import com.midaza.push.DefaultNotificationClickActivity;
import com.pririvia.camera.Await;
import com.pririvia.camera.R;
import com.pririvia.camera.app.StartActivity;
import com.pririvia.camera.camera.ui.CameraActivity;
import com.pririvia.camera.camera.ui.CameraDevice;
import com.pririvia.camera.init.api.InitService;
import com.pririvia.camera.store.ui.activity.StoreActivity;
import com.yy.pushsvc.thirdparty.PushHuaweiMessageService;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import tv.athena.core.axis.Axis;

/**
 * Once push is started, a message that a vendor channel delivers to the app's service is
 * shown as a notification, the same message delivered again is not shown twice, and a malformed
 * one shows nothing; tapping the notification starts the app, which hands the message's action
 * to the camera screen, and that opens the screen the action's navigation type names (4, the store).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class)
public class PushServiceTest {

    private ApiServer server;

    @Before
    public void startApiServer() throws Exception {
        server = ApiServer.start(0);
        // The URL is set before any test code runs, so the app reads this server's address.
        System.setProperty(ApiServer.URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopApiServer() {
        // Cleared before stopping, so no later test picks up this server's address.
        System.clearProperty(ApiServer.URL_PROPERTY);
        server.stop();
    }

    /** Delivers a data message as the HMS channel does: to the app's HMS message service. */
    public static void deliver(String data) {
        Intent intent = new Intent("com.huawei.push.action.MESSAGING_EVENT").putExtra("data", data);
        // startCommand(0, 1) passes no flags and start id 1; the service gets the intent with the
        // data extra.
        Robolectric.buildService(PushHuaweiMessageService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void vendorMessageIsShownOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Push starts once the user has agreed to the privacy policy.
        AppPreferences.AppPrefs.setCheckPrivacy(true);
        Axis.Companion.getService(InitService.class).initThirdPartyLibrary(app, true);
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // First malformed case: the JSON is cut off after the payload key, so it cannot be parsed.
        deliver("{\"msgid\": 100, \"payload\": ");
        // Second case: well-formed JSON whose payload is plain text rather than a JSON object.
        deliver(new JSONObject().put("msgid", 99L).put("payload", "no json").toString());
        // The 1000 wait gives a wrong notification time to appear; its result is ignored and the
        // count is checked next.
        Await.until(() -> notifications.size() > 0, 1000);
        assertEquals("a malformed message was shown", 0, notifications.size());

        // The payload is itself JSON and is sent as a string inside the message.
        JSONObject payload = new JSONObject()
                .put("pic_url", "/no/pic.png")
                .put("title", "New film")
                .put("desc", "EK 80 is here")
                .put("action", "filmcam://app.example?type=4&content=0");
        // This exact string is delivered twice, with the same msgid 101 both times.
        String message = new JSONObject().put("msgid", 101L).put("pushid", 7L)
                .put("payload", payload.toString()).toString();
        deliver(message);
        assertTrue("no notification", Await.until(() -> notifications.size() > 0, 30000));
        Notification shown = notifications.getAllNotifications().get(0);
        // A content intent is needed for the tap replayed below.
        assertTrue(shown.contentIntent != null);

        deliver(message);
        // After the second delivery and a 1000 wait, the count must still be 1.
        Await.until(() -> notifications.size() > 1, 1000);
        assertEquals(1, notifications.size());

        // The tap: the click screen hands the message on; the camera screen isn't open, so the app starts.
        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        // getSavedIntent unwraps the pending intent, so building the click activity with it
        // replays the tap; the activity is only created.
        Robolectric.buildActivity(DefaultNotificationClickActivity.class, click).create();
        // Read from the application's shadow, not the click activity's.
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        // The start asks again when the privacy policy changed since the user agreed.
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The dialog may be absent or already closed, so the grant button is clicked only while it
        // shows.
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.grant).performClick();
        }
        // The first screen gets the message's action and opens the screen its type names.
        Intent camera = started(splash, CameraActivity.class);
        assertTrue("no camera screen", camera != null);
        // The action extra is a URI whose action_tag query parameter must be push.
        assertEquals("push", Uri.parse(camera.getStringExtra("action")).getQueryParameter("action_tag"));
        CameraDevice.install();
        // The shadow is installed and given a 30x40 input bitmap before the camera screen is
        // built.
        CameraDevice.input = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        Activity cameraScreen = Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
        Intent store = started(cameraScreen, StoreActivity.class);
        assertTrue("no store", store != null);
        // The default of -1 makes a missing extra fail the check instead of passing as 0.
        assertEquals(0, store.getIntExtra("tabIndex", -1));
    }

    /** Runs the main looper until the activity starts the given screen; other screens are passed over. */
    private static Intent started(Activity activity, Class<?> screen) throws InterruptedException {
        // A one-element array lets the lambda store the found intent, since a Java lambda cannot
        // assign a local variable.
        Intent[] started = new Intent[1];
        Await.until(() -> {
            // Drains the started queue until a match: each intent taken that is not the wanted
            // screen is dropped, and the loop stops at the first match, leaving later intents
            // queued.
            for (Intent next; started[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (screen.getName().equals(next.getComponent().getClassName())) started[0] = next;
            }
            // A match found on an earlier check stays in the array, so later checks return true at
            // once.
            return started[0] != null;
        }, 20000);
        // Null if nothing matched within the 20000 limit; callers assert on it.
        return started[0];
    }
}
