/*
 * Checks that a name edited on the edit page is saved on the server and comes back after a
 * simulated restart. The test logs in, opens the page through PersonService and changes "Ann" to
 * "Bea". It then tears the page down, clears the in-memory user and runs initLocalData again,
 * which reloads the user. A fresh page must then show the saved name.
 */
package com.pririvia.camera.person.view.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import androidx.fragment.app.FragmentActivity;
import com.pririvia.camera.Await;
import app.device.AppPreferences;
import com.pririvia.camera.StubServerTest;
import com.pririvia.camera.init.api.InitService;
import com.pririvia.camera.person.R;
import com.pririvia.camera.person.api.PersonService;
import com.pririvia.camera.usecenter.BaseUserCenterServiceImp;
import com.pririvia.camera.usecenter.LoginTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import tv.athena.core.axis.Axis;

/** A changed name is saved through the server and shown again after a restart. */
@RunWith(RobolectricTestRunner.class)
public class EditPersonInfoActivityTest extends StubServerTest {

    @Test
    public void aChangedNameIsSavedThroughTheServerAndShownAfterARestart() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppPreferences.instance.setCheckPrivacy(true);
        LoginTest.logIn(activity, "openid-ann");
        Axis.Companion.getService(PersonService.class).toPersonEdit(activity);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        ActivityController<EditPersonInfoActivity> controller = Robolectric.buildActivity(EditPersonInfoActivity.class, edit).setup();
        EditPersonInfoActivity page = controller.get();
        // Runs the work posted to the main looper, so the name field is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = page.findViewById(R.id.name);
        // "Ann" is the name the stub server holds for openid-ann.
        assertEquals("Ann", name.getText().toString());

        name.setText("Bea");
        page.findViewById(R.id.save).performClick();
        assertTrue(LoginTest.until(page::isFinishing));
        // The server holds the new name before the page is torn down.
        assertEquals("Bea", server.data.users.get("openid-ann").user.name);
        controller.pause().stop().destroy();

        // A restart: the user held in memory is gone, and the start fetches it with the kept token.
        BaseUserCenterServiceImp.getUserLiveData().setValue(null);
        Await.call((scope, c) -> Axis.Companion.getService(InitService.class).initLocalData(activity.getApplication(), c));
        // Waits until the init has put a user back into the LiveData.
        assertTrue(LoginTest.until(() -> BaseUserCenterServiceImp.getUserLiveData().getValue() != null));
        // Built without an intent, so the page can only get the name from the reloaded user.
        EditPersonInfoActivity again = Robolectric.buildActivity(EditPersonInfoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bea", ((EditText) again.findViewById(R.id.name)).getText().toString());
    }
}
