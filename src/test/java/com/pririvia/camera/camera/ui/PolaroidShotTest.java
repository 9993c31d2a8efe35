/*
 * Robolectric tests of the instant camera, which is opened as the app opens it. openPolaroid
 * starts a plain host activity, calls CameraService.toPolaroid, reads the intent that call
 * started, builds PolaroidActivity from it and waits until its fragment holds a film. The shooting
 * tests press ivTakePic and poll the IFilmPhotoRepository taken from Axis until a photo for the
 * film's tip is listed, then check CameraDevice.shots. The update test serves an update, runs the
 * config call and looks for the UpdateDialog on this screen.
 */
package com.pririvia.camera.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.fragment.app.FragmentActivity;
import apiserver.ApiData;
import com.pririvia.camera.Await;
import com.pririvia.camera.StubServerTest;
import com.pririvia.camera.camera.R;
import com.pririvia.camera.camera.api.CameraService;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.data.api.bean.IFilmPhotoRepository;
import com.pririvia.camera.data.api.bean.Photo;
import com.pririvia.camera.data.db.AppDataBase;
import com.pririvia.camera.ovo.api.OvoService;
import com.pririvia.camera.ovo.widget.UpdateDialog;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import tv.athena.core.axis.Axis;

/**
 * The instant camera's shutter takes a picture with the polaroid film; the photo is the
 * camera's picture inside the instant frame, and the album's repository lists it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class)
public class PolaroidShotTest extends StubServerTest {

    /**
     * Runs once before all tests, so every instant camera start finds the fimoPolaroid01 pack on
     * the test server.
     */
    @BeforeClass
    public static void serveThePack() throws Exception {
        // Before the first start: the app keeps the server's film list it fetched first.
        CameraShotTest.servePack(server, "fimoPolaroid01");
    }

    @Test
    public void theShutterSavesAnInstantPrint() throws Exception {
        Film inUse = CameraShotTest.installFilm(6, "fimoPolaroid01");
        CameraDevice.install();
        // A square 400 by 400 input keeps the frame's proportions large enough to measure within
        // the 2 pixel tolerance below.
        CameraDevice.input = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);

        PolaroidFragment polaroid = openPolaroid(inUse.getTip());

        polaroid.requireView().findViewById(R.id.ivTakePic).performClick();

        IFilmPhotoRepository photos = Axis.Companion.getService(IFilmPhotoRepository.class);
        // The photo is saved asynchronously; polling the repository for the film's tip waits until
        // it is listed.
        assertTrue(CameraShotTest.until(() -> !CameraShotTest.listed(photos, inUse.getTip()).isEmpty(), 30000));
        assertEquals(1, CameraDevice.shots);
        Photo photo = CameraShotTest.listed(photos, inUse.getTip()).get(0);
        // getEffect is the path of the saved print; decodeFile returns null if no readable image
        // is there.
        Bitmap print = BitmapFactory.decodeFile(photo.getEffect());
        // The message is the path, so a failure shows which file could not be decoded.
        assertNotNull(photo.getEffect(), print);
        // The camera's picture sits in the instant frame, which adds 556 and 1066 parts in 2250 of
        // the picture's width across and down (the renderer stand-in draws no pixels).
        float pictureWidth = print.getWidth() / (1f + 556f / 2250f);
        // With a picture about 400 wide the frame adds 1066 / 2250 × 400, about 189.5, so the
        // print must be about 589.5 high; the 2 pixel tolerance covers rounding.
        assertEquals(CameraDevice.input.getHeight(), print.getHeight() - 1066f / 2250f * pictureWidth, 2f);
    }

    /**
     * The film in use as the local data has it, without its pack's address: the start's film sync
     * writes the address the server has, the instant camera takes the pack from there and the
     * first press of the shutter shoots.
     */
    @Test
    public void theFirstPressShootsWithThePackTheFilmSyncNamed() throws Exception {
        Film inUse = new Film(6, "fimoPolaroid01", "");
        // Marks this row as the film in use, so the start's film sync works on it.
        inUse.setUse(true);
        // Written before the camera opens, so the start reads this row.
        Await.onWorker(() -> AppDataBase.getInstance().getFilmDao().insertOrReplace(Arrays.asList(inUse)));
        CameraDevice.install();
        CameraDevice.input = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        PolaroidFragment polaroid = openPolaroid(inUse.getTip());

        // Waits for the pack before pressing, so the one press below is the first press; one shot
        // then shows the first press was enough.
        assertTrue(CameraShotTest.until(() -> CameraShotTest.packed(inUse.getTip()), 30000));
        polaroid.requireView().findViewById(R.id.ivTakePic).performClick();

        IFilmPhotoRepository photos = Axis.Companion.getService(IFilmPhotoRepository.class);
        assertTrue(CameraShotTest.until(() -> !CameraShotTest.listed(photos, inUse.getTip()).isEmpty(), 30000));
        assertEquals(1, CameraDevice.shots);
    }

    /** A newer version the server offers, heard of while the instant camera is open, is prompted there. */
    @Test
    public void anUpdateIsPromptedOnTheInstantCamera() throws Exception {
        Film inUse = CameraShotTest.installFilm(6, "fimoPolaroid01");
        CameraDevice.install();
        CameraDevice.input = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        FragmentActivity activity = openPolaroid(inUse.getTip()).requireActivity();
        // Added only after the camera is open, so the prompt comes from the config call below and
        // not from the start.
        ApiData.Update update = new ApiData.Update();
        update.id = 2;
        update.version = "1.1.0";
        server.data.updates.add(update);

        OvoService ovo = Axis.Companion.getService(OvoService.class);
        // Await.call runs the suspend config call to completion before the update is cleared.
        Await.call((scope, c) -> ovo.getConfigRspData(activity.getResources(), true, c));
        // Cleared at once so no later request finds it; the prompt must come from the response
        // already fetched.
        server.data.updates.clear();
        // Matches only an UpdateDialog shown with this activity as its base context, so a dialog
        // on another screen does not count.
        assertTrue(Await.until(() -> ShadowDialog.getShownDialogs().stream().anyMatch(shown ->
                shown instanceof UpdateDialog && ((ContextWrapper) shown.getContext()).getBaseContext() == activity && shown.isShowing()), 10000));
    }

    /** Opens the instant camera as the app does for the film in use, once that film is loaded. */
    private static PolaroidFragment openPolaroid(String tip) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Under Robolectric the start is recorded on the host rather than run;
        // getNextStartedActivity below reads it.
        Axis.Companion.getService(CameraService.class).toPolaroid(host, tip, null, false, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        PolaroidActivity activity = Robolectric.buildActivity(PolaroidActivity.class, intent).setup().get();
        // The fragment is looked up by the tag camera_fragment; a different tag would give null
        // and fail at the wait below.
        PolaroidFragment polaroid =
                (PolaroidFragment) activity.getSupportFragmentManager().findFragmentByTag("camera_fragment");
        // Returns only once the fragment's view model holds a film, so callers can press the
        // shutter at once.
        assertTrue(CameraShotTest.until(() -> polaroid.getCameraViewModel().getFilmPhotoData().getValue() != null, 20000));
        return polaroid;
    }
}
