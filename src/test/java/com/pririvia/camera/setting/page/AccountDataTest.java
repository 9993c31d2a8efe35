/*
 * Covers two account actions on the settings pages. Deleting the account goes from
 * SettingService.toLogOut to LogOutActivity and then through its confirm dialog. It must remove
 * the user on the server and clear both the stored user info and the in-memory user. The export on
 * UserInfoActivity must write one .xlsx file holding the user's data from the server and open the
 * download page with that file's path.
 */
package com.pririvia.camera.setting.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import androidx.fragment.app.FragmentActivity;
import com.pririvia.camera.StubServerTest;
import com.pririvia.camera.setting.R;
import export.download.ExportManager;
import com.pririvia.camera.setting.api.SettingService;
import com.pririvia.camera.usecenter.LoginTest;
import com.pririvia.camera.usecenter.api.UserCenterService;
import com.pririvia.camera.usecenter.api.bean.User;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import tv.athena.core.axis.Axis;

/** Deleting the account closes it on the server and logs out; the export fetches the user's data. */
@RunWith(RobolectricTestRunner.class)
public class AccountDataTest extends StubServerTest {

    @Test
    public void deletingTheAccountLogsOut() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoginTest.logIn(activity, "openid-ann");
        Axis.Companion.getService(SettingService.class).toLogOut(activity);
        LogOutActivity page = Robolectric.buildActivity(LogOutActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        ((CheckBox) page.findViewById(R.id.check)).setChecked(true);
        // The box is ticked first. The tap then opens a dialog, whose confirm button is tapped at
        // once.
        page.findViewById(R.id.confirmTv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        assertTrue(LoginTest.until(page::isFinishing));

        // The stub server no longer has the account.
        assertFalse(server.data.users.containsKey("openid-ann"));
        UserCenterService users = Axis.Companion.getService(UserCenterService.class);
        assertNull(users.getUserInfoFromSp());
        // Runs the posted main-thread work first, so the LiveData has received its cleared value.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(users.getUser().getValue());
    }

    @Test
    public void theExportFetchesTheUsersDataFromTheServer() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        User user = LoginTest.logIn(activity, "openid-ann");
        UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        page.findViewById(R.id.user_info_export).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The progress dialog closing marks the end of the export.
        assertTrue(LoginTest.until(() -> !dialog.isShowing()));
        // Only .xlsx files are counted, and exactly one must exist.
        File[] sheets = ExportManager.INSTANCE.getExportDir().listFiles((dir, name) -> name.endsWith(".xlsx"));
        assertEquals(1, sheets.length);
        // The sheet opens on the download page.
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(DownloadUserInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The intent carries the path of the same file.
        assertEquals(sheets[0].getPath(), opened.getStringExtra(DownloadUserInfoActivity.EXTRA_PATH));
        String sheet = new String(Files.readAllBytes(sheets[0].toPath()), StandardCharsets.UTF_8);
        // The sheet is read as UTF-8 text and must hold the user's id and name separated by a tab,
        // such as "<id>\tAnn".
        assertTrue(sheet, sheet.contains(user.getId() + "\tAnn"));
    }
}
