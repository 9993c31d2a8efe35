/*
 * Tests the launcher's privacy-consent flow and holds the launch helpers that other tests share.
 * The first test checks the dialog's texts and that nothing starts before consent. After consent
 * it checks that a camera screen starts, the launcher finishes, the bundled film is in use, and
 * the stored policy version matches the server's. The second test follows the privacy link to
 * WebViewActivity with the server's address. launch, launchWithConsent and waitForStartedActivity
 * are reused by LaterStartTest and CameraShotTest. waitForStartedActivity consumes the intent it
 * returns, so a second call waits for the next start.
 */
package com.pririvia.camera.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;
import app.support.common.storage.KvStore;
import com.pririvia.camera.Await;
import com.pririvia.camera.FimoApplication;
import com.pririvia.camera.StubServerTest;
import com.pririvia.camera.camera.ui.CameraActivity;
import com.pririvia.camera.camera.ui.PolaroidActivity;
import com.pririvia.camera.data.api.bean.IFilmPhotoRepository;
import com.pririvia.camera.usecenter.R;
import com.pririvia.camera.usecenter.widget.PrivacyDialog;
import com.pririvia.camera.web.page.WebViewActivity;
import java.util.Arrays;
import java.util.concurrent.Executors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import tv.athena.core.axis.Axis;

/**
 * The launcher asks for privacy consent and, once it is given, opens the first screen.
 * Prints the name of the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends StubServerTest {

    @Test
    public void consentOpensTheFirstScreen() throws Exception {
        // Confirms that Robolectric created the app's own application class, so its init has run
        // before the launch.
        assertTrue(RuntimeEnvironment.getApplication() instanceof FimoApplication);
        StartActivity activity = launch();

        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull("no privacy dialog", privacy);
        assertTrue(privacy.isShowing());
        assertEquals(activity.getString(R.string.usercenter_privacy_title),
                ((TextView) privacy.findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.usercenter_privacy_message),
                ((TextView) privacy.findViewById(R.id.message)).getText().toString());
        // Without consent the local data is loaded but no screen opens.
        assertNull(waitForStartedActivity(activity, 1000));

        // Pressing grant is the only step between the dialog and the first screen, so any start
        // found after it comes from consent.
        privacy.findViewById(R.id.grant).performClick();

        Intent next = waitForStartedActivity(activity, 20000);
        assertNotNull("no screen started after consent", next);
        String screen = next.getComponent().getClassName();
        System.out.println("Start reached: " + screen);
        // Either camera screen is accepted, and the failure message names the screen that was
        // reached instead.
        assertTrue(screen, Arrays.asList(CameraActivity.class.getName(), PolaroidActivity.class.getName())
                .contains(screen));
        // The launcher finishes itself once it has handed over, and the dialog has been dismissed.
        assertTrue(activity.isFinishing());
        assertFalse(privacy.isShowing());
        // The bundled films are in the database and the first of the configured list is in use.
        assertEquals("fimoCenturia100", Executors.newSingleThreadExecutor().submit(() ->
                Axis.Companion.getService(IFilmPhotoRepository.class).queryCurrentFilm().getTip()).get());

        // The start asked the API server for the privacy policy version and kept it.
        long deadline = System.currentTimeMillis() + 30000;
        // Polls by sleeping 20 ms for up to 30 seconds, without running the looper itself. If the
        // deadline passes, the assertion below reports the empty value.
        while (KvStore.defaultStore().getString("privacy_version", "").isEmpty()
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // The stored version must equal the first privacy entry the server holds.
        assertEquals(server.data.privacy.get(0).version, KvStore.defaultStore().getString("privacy_version", ""));
    }

    /** The privacy link in the consent notes opens the privacy page whose address the server sent. */
    @Test
    public void thePrivacyLinkOpensTheServersPage() throws Exception {
        StartActivity activity = launch();
        TextView notes = ShadowDialog.getLatestDialog().findViewById(R.id.warn);
        // The expected address is the server's base URL joined to the entry's relative url, so the
        // stored value must be this absolute form.
        String url = server.baseUrl() + server.data.privacy.get(0).url;
        assertTrue(Await.until(() -> KvStore.defaultStore().getString("privacy_url", "").equals(url), 30000));

        // The link's span takes the tap, as the notes' LinkMovementMethod hands it on.
        Spanned text = (Spanned) notes.getText();
        // Calls the first PrivacyPolicySpan directly instead of locating it by touch, so no text
        // layout is needed. The lookup fails with an index error if the notes carry no such span.
        text.getSpans(0, text.length(), PrivacyDialog.PrivacyPolicySpan.class)[0].onClick(notes);

        // The span's start is recorded on the launcher's shadow, since the notes view belongs to
        // it.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(url, page.getStringExtra(WebViewActivity.K_URL));
    }

    /** Opens the launcher screen, as tapping the app's icon does. */
    static StartActivity launch() {
        // The same action and category the home screen sends; setup() takes the activity from
        // create through resume, so the dialog is already shown on return.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
    }

    /** Launches the app, gives privacy consent and returns the screen the start opens. */
    public static Intent launchWithConsent() throws InterruptedException {
        StartActivity activity = launch();
        // Assumes the privacy dialog is showing; with consent already stored there is no dialog
        // and this line throws.
        ShadowDialog.getLatestDialog().findViewById(R.id.grant).performClick();
        Intent next = waitForStartedActivity(activity, 20000);
        assertNotNull("no screen started after consent", next);
        return next;
    }

    /** Runs the main looper until the activity starts another one or the time is up. */
    static Intent waitForStartedActivity(StartActivity activity, long millis) throws InterruptedException {
        // The wait's result is ignored. getNextStartedActivity returns null when nothing started,
        // and otherwise removes the intent it returns.
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null, millis);
        return shadowOf(activity).getNextStartedActivity();
    }
}
