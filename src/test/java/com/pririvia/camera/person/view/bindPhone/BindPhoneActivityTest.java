/*
 * Checks that binding a phone needs the exact SMS code the stub server recorded. The test logs in,
 * opens the bind page through PersonService and asks for a code. It then submits a wrong code and
 * checks that the refusal toast appears and that the phone stays empty both on the server and in
 * stored user info. Finally it submits the right code and checks that the page finishes and the
 * phone is set in both places.
 */
package com.pririvia.camera.person.view.bindPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.pririvia.camera.StubServerTest;
import com.pririvia.camera.person.R;
import com.pririvia.camera.person.api.PersonService;
import com.pririvia.camera.usecenter.LoginTest;
import com.pririvia.camera.usecenter.api.UserCenterService;
import com.pririvia.camera.usecenter.api.bean.User;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import tv.athena.core.axis.Axis;

/** A phone is bound with the SMS code the server sent to it; a wrong code is refused. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest extends StubServerTest {

    /**
     * The phone number typed into the page, and the key under which the server records the code it
     * sends.
     */
    private static final String PHONE = "13812345678";

    @Test
    public void aPhoneIsBoundOnlyWithTheCodeTheServerSent() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        User user = LoginTest.logIn(activity, "openid-ann");
        // toBindPage starts an activity. Its intent is replayed into BindPhoneActivity, so the
        // page gets the same extras.
        Axis.Companion.getService(PersonService.class).toBindPage(activity, user.getId());
        BindPhoneActivity page = Robolectric.buildActivity(BindPhoneActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) page.findViewById(R.id.phone_info)).setText(PHONE);
        page.findViewById(R.id.tvGetCode).performClick();
        // Tapping Get Code must make the server record a code for PHONE.
        assertTrue(LoginTest.until(() -> server.data.smsCodes.containsKey(PHONE)));
        String sent = server.data.smsCodes.get(PHONE);

        // Picked so it always differs from the sent code: a sent "0000" gives "1111", anything
        // else gives "0000".
        String wrong = sent.equals("0000") ? "1111" : "0000";
        ((EditText) page.findViewById(R.id.verify_code_info)).setText(wrong);
        page.findViewById(R.id.next).performClick();
        String refused = page.getString(R.string.person_bind_sms_error);
        // The toast has a custom view, so its text is read from toast_txt and compared with the
        // refusal string.
        assertTrue(LoginTest.until(() -> ShadowToast.getLatestToast() != null && refused.contentEquals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText())));
        assertFalse(page.isFinishing());
        // After a refusal, the phone is still empty both on the server and locally.
        assertEquals("", server.data.users.get("openid-ann").user.phone);
        UserCenterService users = Axis.Companion.getService(UserCenterService.class);
        assertEquals("", users.getUserInfoFromSp().getPhone());

        ((EditText) page.findViewById(R.id.verify_code_info)).setText(sent);
        page.findViewById(R.id.next).performClick();
        // With the sent code, the page finishes and the phone is stored in both places.
        assertTrue(LoginTest.until(page::isFinishing));
        assertEquals(PHONE, server.data.users.get("openid-ann").user.phone);
        assertEquals(PHONE, users.getUserInfoFromSp().getPhone());
    }
}
