package com.pririvia.camera.person.view.bindPhone;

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
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 14: a phone is bound with the SMS code the server sent, and not with a wrong one. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    private static final String PHONE = "13812345678";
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
    public void bindsOnlyWithTheSentCode() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertNotNull(LoginTest.logIn(host, "open-7"));
        shadowOf(Looper.getMainLooper()).idle();

        BindPhoneActivity activity = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.phone_info)).setText(PHONE);
        activity.findViewById(R.id.tvGetCode).performClick();
        assertTrue("no SMS code was asked for", waitFor(() -> server.data.smsCodes.containsKey(PHONE)));
        String sent = server.data.smsCodes.get(PHONE);
        String wrong = sent.equals("0000") ? "1111" : "0000";

        EditText code = activity.findViewById(R.id.verify_code_info);
        code.setText(wrong);
        assertTrue(activity.findViewById(R.id.next).isEnabled());
        activity.findViewById(R.id.next).performClick();
        waitFor(activity::isFinishing);
        assertFalse("bound with a wrong code", activity.isFinishing());
        assertEquals("", server.data.users.get("open-7").user.phone);
        assertEquals("", UserCenterStore.INSTANCE.getPhone());

        code.setText(sent);
        activity.findViewById(R.id.next).performClick();
        assertTrue("the bind page stayed open", waitFor(activity::isFinishing));
        assertEquals(PHONE, server.data.users.get("open-7").user.phone);
        assertEquals(PHONE, UserCenterStore.INSTANCE.getPhone());
    }

    /** Runs the main looper until the condition holds or five seconds pass. */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
