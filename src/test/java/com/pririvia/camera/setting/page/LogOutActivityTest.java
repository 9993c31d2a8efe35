package com.pririvia.camera.setting.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import androidx.fragment.app.FragmentActivity;
import apiserver.ApiServer;
import com.pririvia.camera.setting.R;
import com.pririvia.camera.usecenter.LoginTest;
import com.pririvia.camera.usecenter.api.UserCenterService;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import tv.athena.core.axis.Axis;

/** Job 18: closing the account after agreeing, and exporting the personal data to a file that opens. */
@RunWith(RobolectricTestRunner.class)
public class LogOutActivityTest {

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
    public void accountIsClosedOnlyAfterAgreeing() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertNotNull(LoginTest.logIn(host, "open-4"));
        UserCenterService service = Axis.Companion.getService(UserCenterService.class);

        LogOutActivity activity = Robolectric.buildActivity(LogOutActivity.class).setup().get();
        activity.findViewById(R.id.confirmTv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("asked to confirm without agreeing", ShadowDialog.getLatestDialog());

        ((CheckBox) activity.findViewById(R.id.check)).setChecked(true);
        activity.findViewById(R.id.confirmTv).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        assertTrue(server.data.users.containsKey("open-4"));
        confirm.findViewById(R.id.btn_confirm).performClick();

        long deadline = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("the page stayed open", activity.isFinishing());
        assertFalse(server.data.users.containsKey("open-4"));
        assertNull(service.getUserInfoFromSp());
    }

    @Test
    public void exportedDataOpensInAViewer() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        assertNotNull(LoginTest.logIn(host, "open-5"));

        new ExportUserInfoDialog(host).show();
        Intent started = null;
        long deadline = System.currentTimeMillis() + 20000;
        while ((started = shadowOf(host).getNextStartedActivity()) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("the export did not finish", started);
        assertEquals(DownloadUserInfoActivity.class.getName(), started.getComponent().getClassName());
        File file = new File(started.getStringExtra(DownloadUserInfoActivity.EXTRA_PATH));
        String sheet = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(sheet, sheet.contains("Ann"));

        DownloadUserInfoActivity page = Robolectric.buildActivity(DownloadUserInfoActivity.class, started).setup().get();
        page.findViewById(R.id.openFileTv).performClick();
        Intent view = shadowOf(page).getNextStartedActivity();
        assertNotNull(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        assertNotNull(page.getContentResolver().openInputStream(uri));
    }
}
