package com.pririvia.camera.person.view.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import androidx.fragment.app.FragmentActivity;
import apiserver.ApiServer;
import app.camera.usecenter.UserCenterStore;
import com.pririvia.camera.person.R;
import com.pririvia.camera.usecenter.LoginTest;
import java.time.Duration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the profile editor shows the logged-in user, refuses an empty name and saves a new one. */
@RunWith(RobolectricTestRunner.class)
public class EditPersonInfoActivityTest {

    private static ApiServer server;

    @BeforeClass
    public static void startApiServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ApiServer.URL_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopApiServer() {
        System.clearProperty(ApiServer.URL_PROPERTY);
        server.stop();
    }

    @Test
    public void savesANewNameButNotAnEmptyOne() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertNotNull(LoginTest.logIn(host, "open-6"));
        shadowOf(Looper.getMainLooper()).idle();

        EditPersonInfoActivity activity = Robolectric.buildActivity(EditPersonInfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = activity.findViewById(R.id.name);
        assertEquals("Ann", name.getText().toString());

        name.setText("");
        activity.findViewById(R.id.save).performClick();
        runFor(activity, 1500);
        assertFalse("an empty name was saved", activity.isFinishing());
        assertEquals("Ann", server.data.users.get("open-6").user.name);

        name.setText("Bea");
        activity.findViewById(R.id.save).performClick();
        runFor(activity, 20000);
        assertTrue("the editor stayed open", activity.isFinishing());
        assertEquals("Bea", server.data.users.get("open-6").user.name);
        assertEquals("Bea", UserCenterStore.INSTANCE.getName());
    }

    /** Runs the main looper, delayed work included, until the activity finishes or the time is up. */
    private static void runFor(EditPersonInfoActivity activity, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
