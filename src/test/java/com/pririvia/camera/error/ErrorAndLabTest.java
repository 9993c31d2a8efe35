/*
 * Two flows through Axis services under Robolectric. ErrorService.showError reads the stored
 * unknown error type and, for a film error, starts ErrorActivity; that screen shows a TipsDialog,
 * resets the stored error to NOTHING, and on confirm starts FeedbackActivity and finishes.
 * LabService opens LabActivity, whose testAddress view flips the stored test address flag on each
 * click. Robolectric only records started activities, so each test reads the intent with
 * getNextStartedActivity and builds the next activity from it.
 */
package com.pririvia.camera.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import androidx.fragment.app.FragmentActivity;
import app.device.AppPreferences;
import app.file.TestAddressConfig;
import com.pririvia.camera.Await;
import com.pririvia.camera.StubServerTest;
import com.pririvia.camera.common.api.bean.ErrorType;
import com.pririvia.camera.common.util.TipsDialog;
import com.pririvia.camera.error.api.ErrorService;
import com.pririvia.camera.init.api.InitService;
import com.pririvia.camera.lab.R;
import com.pririvia.camera.lab.api.LabService;
import com.pririvia.camera.lab.page.LabActivity;
import com.pririvia.camera.setting.page.FeedbackActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import tv.athena.core.axis.Axis;

/**
 * An error shown through ErrorService opens the recovery screen, which clears the error
 * and offers feedback; the developer lab switches the test address.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorAndLabTest extends StubServerTest {

    @Test
    public void aStoredErrorOpensTheRecoveryScreenWhichLeadsToFeedback() throws Exception {
        // A plain FragmentActivity is enough as the screen showError starts from.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ErrorService errors = Axis.Companion.getService(ErrorService.class);

        // No error stored: nothing opens.
        AppPreferences.instance.setUnknownError(ErrorType.NOTHING);
        errors.showError(screen);
        // No activity was started for NOTHING, so the next started activity is null.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A film error, as the camera stores it when a film fails to load.
        AppPreferences.instance.setUnknownError(ErrorType.FILM);
        errors.showError(screen);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        // The recorded intent's component is checked by class name before the activity is built
        // from it.
        assertEquals(ErrorActivity.class.getName(), intent.getComponent().getClassName());
        ErrorActivity recovery = Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();

        assertTrue("no error tips", Await.until(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20000));
        // Checked after the dialog shows: the recovery screen has reset the stored error, so it is
        // not shown again on the next showError.
        assertEquals(ErrorType.NOTHING, AppPreferences.instance.getUnknownError());
        Dialog tips = ShadowDialog.getLatestDialog();
        tips.findViewById(R.id.btn_confirm).performClick();
        // The confirm click records a start of FeedbackActivity on the recovery screen.
        Intent feedback = shadowOf(recovery).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // The recovery screen finishes after sending the user on, so back does not return to it.
        assertTrue(recovery.isFinishing());
    }

    @Test
    public void theLabSwitchesTheTestAddress() {
        FragmentActivity settings = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // What the start runs once privacy consent is given.
        Axis.Companion.getService(InitService.class).initThirdPartyLibrary(settings.getApplication(), true);
        Axis.Companion.getService(LabService.class).toLab(settings);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        LabActivity lab = Robolectric.buildActivity(LabActivity.class, intent).setup().get();

        // The flag starts off; each click flips it, false to true to false.
        assertFalse(TestAddressConfig.readTestAddressPref());
        lab.findViewById(R.id.testAddress).performClick();
        assertTrue(TestAddressConfig.readTestAddressPref());
        lab.findViewById(R.id.testAddress).performClick();
        assertFalse(TestAddressConfig.readTestAddressPref());
    }
}
