/*
 * Checks the feedback and service pages against the stub server. The setup gives external storage
 * plenty of free space and gives the installed package a signature, both of which the feedback
 * path uses. Pages are opened the way the app opens them, through SettingService or WebService,
 * and each started intent is replayed into the next activity. Feedback tests count the server's
 * feedbacks first, so a new one sits at that index. A refused submission must leave the count
 * unchanged and show a toast, which latestToast reads from its custom view.
 */
package com.pririvia.camera.setting.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import apiserver.ApiData;
import app.device.LogFileWriter;
import com.pririvia.camera.Await;
import com.pririvia.camera.StubServerTest;
import com.pririvia.camera.setting.R;
import com.pririvia.camera.setting.api.SettingService;
import com.pririvia.camera.web.api.WebService;
import com.pririvia.camera.web.page.QAActivity;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import tv.athena.core.axis.Axis;

/**
 * Feedback text, its type and the app's log file reach the feedback server; empty feedback and
 * feedback without a network are refused before anything is sent; the FAQ page opens; the service page
 * shows the server's QR code.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends StubServerTest {

    @Before
    public void deviceAsInstalled() {
        // The log upload needs more than 30 MB free on external storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // An installed app is signed; feedback logs the signature.
        Application app = RuntimeEnvironment.getApplication();
        SigningInfo signing = new SigningInfo();
        ((ShadowSigningInfo) Shadow.extract(signing)).setSignatures(new Signature[] {new Signature("30820122")});
        // The package info is changed in place, so the app sees the signature when it reads its
        // package info.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signingInfo = signing;
    }

    /** Opens feedback as the settings page does, through SettingService. */
    private static FeedbackActivity openFeedback() {
        // The page is opened through SettingService as a real screen would open it. The started
        // intent is checked to target FeedbackActivity before it is replayed.
        FragmentActivity settings = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Axis.Companion.getService(SettingService.class).toFeedback(settings);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    /** Opens the service page with a tap on its entry in the settings. */
    private static CustServiceActivity openServicePage() {
        FragmentActivity camera = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Goes camera, then settings, then a tap on the service entry, so the settings wiring is
        // tested too.
        Axis.Companion.getService(SettingService.class).toSetting(camera);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.service).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(CustServiceActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CustServiceActivity.class, intent).setup().get();
    }

    @Test
    public void theServicePageShowsTheServersQrCode() throws Exception {
        ImageView qrCode = openServicePage().findViewById(R.id.iv_qrcode);
        // A BitmapDrawable shows the image arrived and was decoded. The wait is up to 30 s.
        assertTrue(Await.until(() -> qrCode.getDrawable() instanceof BitmapDrawable, 30000));
    }

    @Test
    public void savingTheQrCodeBeforeItArrivesDoesNotCrash() throws Exception {
        // The storage permissions are granted beforehand, so the save tap runs with storage
        // access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
        CustServiceActivity page = openServicePage();
        // Save is tapped at once, while the QR code is still on its way; a crash of the main thread
        // lands in its handler.
        List<Throwable> crashes = new ArrayList<>();
        // The current handler is saved so the finally block can put it back and later tests keep
        // it.
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            page.findViewById(R.id.btn_save).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        // Compared with an empty list, so a failure message lists the crashes.
        assertEquals(Collections.emptyList(), crashes);
    }

    private static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast was shown; otherwise the text of the toast's toast_txt view.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_txt)).getText().toString();
    }

    @Test
    public void feedbackAndTheLogFileReachTheServer() throws Exception {
        // The new feedback will be at index "before" in the server's list.
        int before = server.data.feedbacks.size();
        FeedbackActivity activity = openFeedback();
        String logPath = LogFileWriter.INSTANCE.getLogFilePath();
        ((EditText) activity.findViewById(R.id.edit)).setText("The shutter sticks");
        ((TextView) activity.findViewById(R.id.contact)).setText("ann@example.com");
        // This choice must arrive as the setting_feedback_account string in bugType.
        activity.findViewById(R.id.radio3).performClick();
        activity.findViewById(R.id.submit).performClick();

        assertTrue("nothing reached the feedback server", Await.until(() -> server.data.feedbacks.size() > before, 30000));
        ApiData.Feedback sent = server.data.feedbacks.get(before);
        // The feedbackMsg field is itself a JSON string.
        JSONObject message = new JSONObject(sent.fields.get("feedbackMsg"));
        assertEquals("The shutter sticks", message.getString("advice"));
        assertEquals("ann@example.com", message.getString("contact"));
        assertEquals(activity.getString(R.string.setting_feedback_account), message.getString("bugType"));
        // The zipped log holds the merged log file, with what the app logged while sending.
        Map<String, String> logs = unzip(sent.files.get("file"));
        assertTrue(logs.keySet().toString(), logs.containsKey("log.txt"));
        // Must contain the line the app logs while sending feedback, which shows the log was
        // merged after that line was written.
        assertTrue(logs.get("log.txt").contains("请求意见反馈"));

        assertEquals(activity.getString(R.string.setting_submit_success), latestToast());
        // A successful submission shows a toast and finishes the page.
        assertTrue(activity.isFinishing());
        // Once the upload is done the merged log file is removed.
        assertTrue(Await.until(() -> !new File(logPath).exists(), 5000));
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        int before = server.data.feedbacks.size();
        FeedbackActivity activity = openFeedback();
        // Submitted with the text field left empty.
        activity.findViewById(R.id.submit).performClick();
        assertEquals(activity.getString(R.string.setting_enter_your_opinion), latestToast());
        assertFalse(activity.isFinishing());
        // A false result after the 1500 ms wait means nothing reached the server in that time.
        assertFalse(Await.until(() -> server.data.feedbacks.size() > before, 1500));
    }

    @Test
    public void feedbackWithoutANetworkIsNotSent() throws Exception {
        int before = server.data.feedbacks.size();
        FeedbackActivity activity = openFeedback();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.edit)).setText("No network here");
        activity.findViewById(R.id.submit).performClick();
        String offline = activity.getString(R.string.setting_network_not_connected);
        assertTrue(Await.until(() -> offline.equals(latestToast()), 5000));
        assertFalse(activity.isFinishing());
        assertFalse(Await.until(() -> server.data.feedbacks.size() > before, 1500));
    }

    /** No screen opens the FAQ: it is opened as WebService offers it, and its button leads to feedback. */
    @Test
    public void theFaqPageOpensAndLeadsToFeedback() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Axis.Companion.getService(WebService.class).toQa(screen);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(QAActivity.class.getName(), intent.getComponent().getClassName());
        QAActivity faq = Robolectric.buildActivity(QAActivity.class, intent).setup().get();
        assertFalse(faq.isFinishing());
        // The page's webview field is read directly to get the last URL it loaded.
        String url = shadowOf(faq.webview).getLastLoadedUrl();
        assertEquals("file:///android_asset/web/qa/index.html", url);
        // Opening the asset proves that web/qa/index.html ships with the app.
        faq.getAssets().open(url.substring("file:///android_asset/".length())).close();
        faq.findViewById(R.id.nav_feedback_btn).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(faq).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Maps each entry's base name to its content read as UTF-8. A later entry with the same base
     * name replaces the earlier one.
     */
    private static Map<String, String> unzip(byte[] zip) throws Exception {
        Map<String, String> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads only up to the end of the current entry, because the stream stops at each
                // entry boundary.
                in.transferTo(out);
                entries.put(new File(e.getName()).getName(), new String(out.toByteArray(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }
}
