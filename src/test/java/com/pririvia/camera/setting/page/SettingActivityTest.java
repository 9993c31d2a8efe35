/*
 * Drives the settings page the way the camera screens reach it, through SettingService, and checks
 * its effects through the AppPreferences singleton, VibrateUtils and the About page. A switch
 * counts as on only when its button's text is drawn in the ON colour, which isOn compares exactly.
 * Each test opens the page through openSettings, which captures the intent SettingService starts
 * and builds SettingActivity from that intent. The restart test reopens the page only after a full
 * pause, stop and destroy, so the second page must take its state from preferences rather than
 * from surviving views.
 */
package com.pririvia.camera.setting.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import app.device.AppPreferences;
import com.pririvia.camera.common.util.VibrateUtils;
import com.pririvia.camera.setting.R;
import com.pririvia.camera.setting.api.SettingService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import tv.athena.core.axis.Axis;

/**
 * Each settings switch is kept across a restart and changes what the app reads; the about
 * page shows the version.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The text colour a selected button is drawn in; every other colour, including any pressed or
     * unselected shade, reads as off in isOn.
     */
    private static final int ON = Color.parseColor("#AB8E4E");

    /** Opens the settings page as the camera screens do, through SettingService. */
    private static ActivityController<SettingActivity> openSettings() {
        // Robolectric records started activities instead of launching them, so the host activity
        // is only a source for the intent that toSetting starts.
        FragmentActivity camera = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Axis.Companion.getService(SettingService.class).toSetting(camera);
        // getNextStartedActivity takes the recorded intent off the queue, and building
        // SettingActivity from it gives the page whatever extras SettingService put in.
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingActivity.class, intent).setup();
    }

    private static boolean isOn(SettingActivity activity, int id) {
        // Selection is read from the view alone, so this checks what the page shows and not the
        // stored preference.
        return ((Button) activity.findViewById(id)).getCurrentTextColor() == ON;
    }

    @Test
    public void eachSwitchIsKeptAcrossARestartAndReadByTheApp() {
        AppPreferences prefs = AppPreferences.instance;
        // The defaults the first start shows.
        assertTrue(prefs.isShowPhotoDate() && prefs.isSaveLocal() && prefs.isPlaySound() && prefs.isVibration());
        // These defaults hold only if the preferences start untouched; every later assertion flips
        // exactly these values.
        assertFalse(prefs.isCameraHd() || prefs.isCanGetPhotoExif() || prefs.isSaveOriginalPicture());

        ActivityController<SettingActivity> controller = openSettings();
        SettingActivity activity = controller.get();
        assertTrue(isOn(activity, R.id.date_open));
        // hd_close being the selected side matches HD being off by default.
        assertTrue(isOn(activity, R.id.hd_close));
        // Each switch to the other side of its default.
        int[] taps = {R.id.date_close, R.id.play_sound_close, R.id.vibration_close, R.id.hd_open,
                R.id.picInfoOpen, R.id.save_original_picture_open, R.id.quick_switch_close, R.id.skinInfoWhite,
                R.id.save_close};
        // save_close is last, so the confirmation it opens is the dialog ShadowDialog reports as
        // latest; an earlier position would let a later tap's dialog replace it.
        for (int id : taps) {
            activity.findViewById(id).performClick();
        }
        // Turning local saving off asks first.
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Idling the main looper after confirming runs any work the click posted before the page
        // is torn down.
        confirm.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The full teardown makes the next openSettings build a new instance instead of reusing
        // this one.
        controller.pause().stop().destroy();

        // After a restart the page shows what was chosen ...
        SettingActivity again = openSettings().get();
        for (int id : taps) {
            // The resource entry name, such as "date_close", is the failure message, so a failing
            // run names the switch that was not kept.
            assertTrue(again.getResources().getResourceEntryName(id), isOn(again, id));
        }
        // ... and the app reads it.
        assertFalse(prefs.isShowPhotoDate() || prefs.isSaveLocal() || prefs.isPlaySound() || prefs.isVibration()
                || prefs.isQuickSwitchFilm());
        assertTrue(prefs.isCameraHd() && prefs.isCanGetPhotoExif() && prefs.isSaveOriginalPicture());
        // Choosing skinInfoWhite is stored as skin value 2.
        assertEquals(2, prefs.getSkinReplace());

        // With vibration off the shutter no longer vibrates; back on, it does.
        android.os.Vibrator vibrator = RuntimeEnvironment.getApplication().getSystemService(android.os.Vibrator.class);
        // With the preference off, vibrate leaves the shadow vibrator idle; after vibration_open
        // is tapped on the restarted page the same call vibrates, so VibrateUtils reads the
        // setting on each call.
        VibrateUtils.Companion.getInstance().vibrate(VibrateUtils.VibrateType.VibrateNormal);
        assertFalse(shadowOf(vibrator).isVibrating());
        again.findViewById(R.id.vibration_open).performClick();
        VibrateUtils.Companion.getInstance().vibrate(VibrateUtils.VibrateType.VibrateNormal);
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    /** Each switch is a row: its On and Off buttons show their words side by side, apart. */
    @Test
    public void eachSwitchShowsItsTwoButtonsApartInARow() {
        SettingActivity activity = openSettings().get();
        // Running the looper for 100 ms lets posted layout work finish, so widths and window
        // positions are set before they are read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        int[][] pairs = {{R.id.date_open, R.id.date_close}, {R.id.save_open, R.id.save_close},
                {R.id.play_sound_open, R.id.play_sound_close}, {R.id.vibration_open, R.id.vibration_close},
                {R.id.hd_open, R.id.hd_close}, {R.id.save_original_picture_open, R.id.save_original_picture_close},
                {R.id.quick_switch_open, R.id.quick_switch_close}, {R.id.picInfoOpen, R.id.picInfoClose}};
        for (int[] pair : pairs) {
            Button on = activity.findViewById(pair[0]), off = activity.findViewById(pair[1]);
            String name = activity.getResources().getResourceEntryName(pair[0]);
            // A zero width would let the left-of check below pass for buttons stacked on one spot,
            // so width must be positive.
            assertTrue(name, on.getText().length() > 0 && off.getText().length() > 0 && on.getWidth() > 0);
            int[] a = new int[2], b = new int[2];
            on.getLocationInWindow(a);
            off.getLocationInWindow(b);
            // Equal y positions in the window place both buttons on one row.
            assertEquals(name, a[1], b[1]);
            // On must end no later than Off begins: with On at x 100 and width 200, Off must start
            // at x 300 or more, so the two cannot overlap.
            assertTrue(name, a[0] + on.getWidth() <= b[0]);
        }
    }

    @Test
    public void cancellingTheSaveQuestionKeepsLocalSaving() {
        SettingActivity activity = openSettings().get();
        activity.findViewById(R.id.save_close).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        // Cancelling must leave both the stored preference and the shown selection on the On side.
        confirm.findViewById(R.id.btn_cancel).performClick();
        assertTrue(AppPreferences.instance.isSaveLocal());
        assertTrue(isOn(activity, R.id.save_open));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        SettingActivity settings = openSettings().get();
        settings.findViewById(R.id.about).performClick();
        // The About row starts AboutActivity, and that recorded intent is used to build it.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();

        String versionName = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // The version text is "VERSION ", the package's versionName, then "(GM)"; a versionName of
        // 2.1 gives "VERSION 2.1(GM)".
        assertEquals("VERSION " + versionName + "(GM)", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        // The version code line shows only after a long press on the version row.
        TextView code = about.findViewById(R.id.about_versioncode);
        assertEquals(View.GONE, code.getVisibility());
        // The long press reveals the version code line, whose text must be "VERSIONCODE" followed
        // by digits only.
        about.findViewById(R.id.rl_version).performLongClick();
        assertEquals(View.VISIBLE, code.getVisibility());
        assertTrue(code.getText().toString(), code.getText().toString().matches("VERSIONCODE \\d+"));
    }
}
