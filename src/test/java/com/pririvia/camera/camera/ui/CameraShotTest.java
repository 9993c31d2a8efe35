/*
 * Tests the camera screen's shutter, with CameraDevice shadowing the camera view. Each test
 * prepares a film in one of three ways: in the database with its effect files, in the database
 * without a pack, or served by the stub server as a zip. It then opens CameraActivity, presses the
 * film box's shutter and polls the photo repository for that film's tip. servePack and installFilm
 * share UI_INFO, so the served zip holds the same files installFilm writes. until() drives the
 * main looper and its clock, so delayed main-thread work runs while a test waits.
 */
package com.pririvia.camera.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import apiserver.ApiData;
import apiserver.ApiServer;
import app.device.AppPreferences;
import app.file.Md5Util;
import com.pririvia.camera.Await;
import com.pririvia.camera.StubServerTest;
import com.pririvia.camera.app.StartActivityTest;
import com.pririvia.camera.camera.R;
import com.pririvia.camera.camera.api.CameraService;
import com.pririvia.camera.camera.model.CameraViewModel;
import com.pririvia.camera.data.api.FilmZipManager;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.data.api.bean.IFilmPhotoRepository;
import com.pririvia.camera.data.api.bean.Photo;
import com.pririvia.camera.data.db.AppDataBase;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import tv.athena.core.axis.Axis;

/**
 * On the camera screen the film box's shutter takes a picture with the film in use; the
 * render code makes the photo from the camera's picture and the album's repository lists it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class)
public class CameraShotTest extends StubServerTest {

    /** A pack's uiinfo.conf: the effect in its folder "base" for both picture shapes. */
    private static final String UI_INFO = "{\"effectType_2_3\":[{\"OFFileName\":\"base\",\"isFollowTimeSwitch\":false}],"
            + "\"effectType_3_2\":[{\"OFFileName\":\"base\",\"isFollowTimeSwitch\":false}]}";

    /**
     * server is the base class's static server, so the pack is in its film list for every test in
     * this class.
     */
    @BeforeClass
    public static void serveThePack() throws Exception {
        // Before the first start: the app keeps the server's film list it fetched first.
        servePack(server, "fimoCenturia100");
    }

    @Test
    public void theShutterSavesARenderedPhotoOfTheFilmInUse() throws Exception {
        // The film gets id 2 and tip fimoDE200, with its effect files in place.
        Film inUse = installFilm(2, "fimoDE200");
        CameraDevice.install();
        // With a 300x420 input, the photo must be 420 high and between 1 and 300 wide.
        CameraDevice.input = Bitmap.createBitmap(300, 420, Bitmap.Config.ARGB_8888);

        // A touch in the middle of the shutter's box, as a finger gives it.
        touch(filmBox(openCamera(inUse.getTip())).requireView().findViewById(R.id.count_down));

        // The photo is saved asynchronously, so the repository is polled for up to 30 seconds.
        IFilmPhotoRepository photos = Axis.Companion.getService(IFilmPhotoRepository.class);
        assertTrue(until(() -> !listed(photos, inUse.getTip()).isEmpty(), 30000));
        // Exactly one picture was taken for the one touch.
        assertEquals(1, CameraDevice.shots);
        Photo photo = listed(photos, inUse.getTip()).get(0);
        Bitmap effect = BitmapFactory.decodeFile(photo.getEffect());
        assertNotNull(photo.getEffect(), effect);
        // The photo is made from the camera's picture, cut to the viewfinder's width: the
        // renderer stand-in draws no pixels, so its size is what tells.
        assertEquals(CameraDevice.input.getHeight(), effect.getHeight());
        assertTrue(effect.getWidth() > 0 && effect.getWidth() <= CameraDevice.input.getWidth());
        // The original picture is kept as a file next to the rendered effect.
        assertTrue(new File(photo.getOriginal()).isFile());
    }

    /** A film whose effect pack is neither on the device nor to be downloaded takes no picture. */
    @Test
    public void aFilmWithoutItsEffectPackTakesNoPicture() throws Exception {
        // No folder is set and no effect files are written; only fimoCenturia100 has a pack on the
        // server.
        Film inUse = new Film(2, "fimoDE200", "");
        inUse.setUse(true);
        Await.onWorker(() -> AppDataBase.getInstance().getFilmDao().insertOrReplace(Arrays.asList(inUse)));
        CameraDevice.install();
        CameraDevice.input = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);

        // Uses performClick on the shutter, not a touch.
        shutter(filmBox(openCamera(inUse.getTip()))).performClick();

        // Gives a shot 3 seconds to happen; the wait's result is ignored and the count must stay
        // at zero.
        until(() -> CameraDevice.shots > 0, 3000);
        assertEquals(0, CameraDevice.shots);
        assertTrue(listed(Axis.Companion.getService(IFilmPhotoRepository.class), inUse.getTip()).isEmpty());
    }

    /**
     * A fresh install: the start's film sync gives the film in use the address of its pack on the
     * server, the camera screen takes the pack from there and the first press of the shutter shoots.
     */
    @Test
    public void onAFreshInstallTheFirstShutterPressShootsWithTheServersPack() throws Exception {
        CameraDevice.install();
        CameraDevice.input = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        // The camera is built from the intent the launcher starts after consent, as on a first
        // launch.
        CameraActivity activity =
                Robolectric.buildActivity(CameraActivity.class, StartActivityTest.launchWithConsent()).setup().get();

        // Waits until the pack is unpacked before pressing, so this press is the test's first and
        // only one.
        assertTrue(until(() -> packed("fimoCenturia100"), 30000));
        shutter(filmBox(activity)).performClick();

        IFilmPhotoRepository photos = Axis.Companion.getService(IFilmPhotoRepository.class);
        assertTrue(until(() -> !listed(photos, "fimoCenturia100").isEmpty(), 30000));
        assertEquals(1, CameraDevice.shots);
    }

    /** A finger down and up on the view's middle, dispatched from the screen's root. */
    public static void touch(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Center of the view in window coordinates; a view at (10, 20) that is 100x40 gives (60,
        // 40).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Sent through the root view so the hierarchy routes the touch as it would a finger's. The
        // up event comes 50 ms after the down event, with meta state 0.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The film box's shutter button, as the user presses it. */
    static View shutter(FilmBoxFragment filmBox) {
        // The shutter is the fifth child of the count_down group, so this depends on the layout's
        // child order.
        return ((ViewGroup) filmBox.requireView().findViewById(R.id.count_down)).getChildAt(4);
    }

    /** Whether the film's effect pack is unpacked in the film's folder. */
    static boolean packed(String tip) {
        // uiinfo.conf in the film's folder is taken as the sign that the pack has been unpacked.
        return new File(FilmZipManager.INSTANCE.localFilmOfDir(tip), "uiinfo.conf").isFile();
    }

    /** Puts the film's effect pack (the files installFilm writes, zipped) on the server's film. */
    static void servePack(ApiServer server, String tip) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The try block closes the zip before its bytes are read, so the archive is complete.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("base/effect0.ofeffect"));
            zip.write("{}".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("uiinfo.conf"));
            zip.write(UI_INFO.getBytes(StandardCharsets.UTF_8));
        }
        // The temp file holds the same bytes as the served pack, so Md5Util.fileMd5 gives the
        // checksum of exactly what is served.
        File file = File.createTempFile("pack", ".zip");
        Files.write(file.toPath(), bytes.toByteArray());
        server.data.effectPacks.put(tip, bytes.toByteArray());
        // Every server film with this tip gets the pack's address and checksum; if no tip matches,
        // the list is left unchanged.
        for (ApiData.Film film : server.data.films) {
            if (film.tip.equals(tip)) {
                film.effect = new ApiData.Effect();
                film.effect.zipUrl = server.baseUrl() + "fimo-effect/pack?tip=" + tip;
                film.effect.md5 = Md5Util.fileMd5(file);
            }
        }
    }

    /** Opens the camera screen as the app does for the film in use, once that film is loaded. */
    static CameraActivity openCamera(String tip) throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The intent the service starts is taken from the host's shadow and used to build the
        // camera activity.
        Axis.Companion.getService(CameraService.class).toCamera(host, tip, null, false, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        CameraViewModel model = new ViewModelProvider(activity).get(CameraViewModel.class);
        // Waits for the view model to load the film, then checks that it is the one requested.
        assertTrue(until(() -> model.getFilmPhotoData().getValue() != null, 20000));
        assertEquals(tip, model.getFilmPhotoData().getValue().getFilm().getTip());
        return activity;
    }

    static FilmBoxFragment filmBox(CameraActivity activity) {
        // The cast result is null if no fragment with that tag has been added.
        return (FilmBoxFragment) activity.getSupportFragmentManager().findFragmentByTag("film_fragment");
    }

    /** The film in use, with its effect pack in the film's folder as the download leaves it. */
    static Film installFilm(int id, String tip) throws Exception {
        // The effect files go to the folder FilmZipManager uses for the tip, where packed() and
        // the camera look for them.
        File of = new File(FilmZipManager.INSTANCE.localFilmOfDir(tip));
        File effect = new File(of, "base/effect0.ofeffect");
        effect.getParentFile().mkdirs();
        Files.write(effect.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(of, "uiinfo.conf").toPath(), UI_INFO.getBytes(StandardCharsets.UTF_8));
        Film film = new Film(id, tip, "");
        film.setName(tip);
        film.setUse(true);
        // The order is 999 and the folder path is stored on the film.
        film.setOrder(999);
        film.setOf(of.getAbsolutePath());
        film.getCover2d().add(new File(of, "cover.png").getAbsolutePath()); // as every film has one
        Await.onWorker(() -> AppDataBase.getInstance().getFilmDao().insertOrReplace(Arrays.asList(film)));
        // Resets the trial record to empty before the film is used.
        AppPreferences.instance.setFilmTrialRecord("");
        return film;
    }

    static List<Photo> listed(IFilmPhotoRepository photos, String tip) {
        // The query runs through Await.onWorker, like the test's database writes.
        return Await.onWorker(() -> photos.queryPhotoByFilmTip(tip));
    }

    /** Runs the main looper, with its clock, until the condition holds or the time is up. */
    static boolean until(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        // The deadline is wall-clock time. Each round advances the looper's clock by 50 ms and
        // sleeps 10 ms so other threads can progress.
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // Checks once more at the end, so a condition met right at the deadline still counts.
        return condition.getAsBoolean();
    }
}
