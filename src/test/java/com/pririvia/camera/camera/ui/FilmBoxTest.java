/*
 * Robolectric tests that drive the camera screen's film box through its views: the film window
 * opens the box, the cover shows the list, an item picks a film, and the shutter shoots. Each test
 * installs CameraDevice, gives it an input bitmap and starts CameraActivity. Work finishes later
 * on other threads and in animations, so the tests poll with CameraShotTest.until or Await.until,
 * and most steps first wait for AnimationManager's isUnlock so that no action lands while an
 * animation runs. The static camera controller is shared between startCamera, which sets it, and
 * clearUser, which tears it down after each test.
 */
package com.pririvia.camera.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import app.config2.ConfigConstants;
import app.device.AppPreferences;
import app.file.PreferenceUtil;
import app.film.animation.AnimationManager;
import com.pririvia.camera.Await;
import com.pririvia.camera.StubServerTest;
import com.pririvia.camera.app.StartActivityTest;
import com.pririvia.camera.camera.R;
import com.pririvia.camera.camera.filmbox.FilmBoxInsideView;
import com.pririvia.camera.camera.filmbox.FilmBoxListView;
import com.pririvia.camera.camera.model.CameraViewModel;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.data.api.bean.FilmPhotoBean;
import com.pririvia.camera.data.db.AppDataBase;
import com.pririvia.camera.usecenter.BaseUserCenterServiceImp;
import com.pririvia.camera.usecenter.api.bean.User;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A film picked in the film box becomes the film in use; a film whose trial (as many shots as
 * the server allows) has ended takes no picture for a user who isn't VIP, and does for a VIP user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class)
public class FilmBoxTest extends StubServerTest {

    /**
     * Runs once before any test in the class, so every camera start sees these edits; indexes 0
     * and 1 rely on the test server serving at least two films.
     */
    @BeforeClass
    public static void serveTheFilms() throws Exception {
        // Before the first start, as the app keeps the film list it fetched first: the server's
        // films have the picture types the bundled films have, and DE 200 its effect pack.
        server.data.films.get(0).picture = "135 Half";
        server.data.films.get(1).picture = "Double Exposure 135";
        // Makes the fimoDE200 pack available from the test server; the second test's
        // CameraShotTest.packed check waits on it.
        CameraShotTest.servePack(server, "fimoDE200");
    }

    /** The camera screen a test started with startCamera, closed after the test. */
    private static ActivityController<CameraActivity> camera;

    /**
     * Runs after every test so that a VIP user or an open camera from one test never carries into
     * the next.
     */
    @After
    public void clearUser() {
        // Without this reset, the VIP user set in the first test would let later shutter presses
        // shoot with any film.
        BaseUserCenterServiceImp.getUserLiveData().setValue(null);
        // Only startCamera stores a controller, so activities built directly in the first two
        // tests are not torn down here; the teardown runs pause, stop, destroy, the reverse of
        // setup.
        if (camera != null) camera.pause().stop().destroy();
        camera = null;
    }

    @Test
    public void aPickedFilmIsUsedAndAnEndedTrialNeedsVip() throws Exception {
        Film ended = CameraShotTest.installFilm(3, "fimoTSE50");
        // The ended film is not in use; the camera opens with fimoDE200 below and reaches
        // fimoTSE50 only through pick.
        ended.setUse(false);
        ended.setOrder(998);
        Film current = CameraShotTest.installFilm(2, "fimoDE200");
        current.setBuy(true);
        // Both rows are written in one call off the main thread; Await.onWorker returns only once
        // the write is done, so the camera below reads them.
        Await.onWorker(() -> AppDataBase.getInstance().getFilmDao()
                .insertOrReplace(java.util.Arrays.asList(ended, current)));
        // The server allows two trial shots a film; both are used.
        server.data.sysConfig.put("testTimes", "2");
        // Records two used trial shots for fimoTSE50; against the server's limit of 2 that is 2 of
        // 2, so its trial counts as ended.
        AppPreferences.instance.setFilmTrialRecord("{\"fimoTSE50\":2}");
        CameraDevice.install();
        CameraDevice.input = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);

        CameraActivity activity = CameraShotTest.openCamera("fimoDE200");
        // The default of 1 differs from the served 2, so this only holds once the app has fetched
        // the config and stored testTimes under TRIAL_TIMES_KEY.
        assertTrue(CameraShotTest.until(() -> PreferenceUtil.getIntByKey(ConfigConstants.TRIAL_TIMES_KEY, 1) == 2, 20000));
        CameraViewModel model = new ViewModelProvider(activity).get(CameraViewModel.class);
        FilmBoxFragment filmBox = CameraShotTest.filmBox(activity);
        FilmBoxListView list = filmBox.requireView().findViewById(R.id.mFilmListView);
        // The list fills asynchronously; bean returns null until fimoTSE50 is in it, and pick
        // needs it there.
        assertTrue(CameraShotTest.until(() -> bean(list, "fimoTSE50") != null, 20000));

        pick(filmBox, list, "fimoTSE50");
        assertTrue(CameraShotTest.until(() -> currentTip(model).equals("fimoTSE50"), 20000));
        // The database is checked as well as the view model, so the pick must be stored and not
        // only shown.
        Film used = Await.onWorker(() -> AppDataBase.getInstance().getFilmDao().queryUseFilm());
        assertEquals("fimoTSE50", used.getTip());
        assertTrue(used.isTry());

        // Not VIP: the shutter takes no picture with the film whose trial has ended.
        assertTrue(CameraShotTest.until(() -> AnimationManager.Companion.getInstance().isUnlock(), 20000));
        CameraShotTest.shutter(filmBox).performClick();
        // A shot is not expected here, so the result of this 3 s wait is ignored; the wait only
        // gives a wrongly allowed shot time to arrive before shots is checked.
        CameraShotTest.until(() -> CameraDevice.shots > 0, 3000);
        assertEquals(0, CameraDevice.shots);

        // A VIP user may shoot with it.
        BaseUserCenterServiceImp.getUserLiveData().setValue(new User("7", "t", "n", "", "", true, "wx", null));
        // Same press, same film; only the user has changed, so the shot count going from 0 to 1 is
        // down to the VIP flag.
        CameraShotTest.shutter(filmBox).performClick();
        assertTrue(CameraShotTest.until(() -> CameraDevice.shots == 1, 20000));
        // The press must not have closed the screen, for example by leaving to another page.
        assertFalse(activity.isFinishing());
    }

    /**
     * A switch between two bundled films of different picture types builds the box's inside view
     * anew; the film change still ends, and the shutter shoots with the new film.
     */
    @Test
    public void afterASwitchToAFilmOfAnotherTypeTheShutterShoots() throws Exception {
        CameraDevice.install();
        CameraDevice.input = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        // This activity is not stored in camera, so clearUser does not destroy it.
        CameraActivity activity =
                Robolectric.buildActivity(CameraActivity.class, StartActivityTest.launchWithConsent()).setup().get();
        CameraViewModel model = new ViewModelProvider(activity).get(CameraViewModel.class);
        FilmBoxFragment filmBox = CameraShotTest.filmBox(activity);
        FilmBoxListView list = filmBox.requireView().findViewById(R.id.mFilmListView);
        // Waits until the start's film has loaded with picture type 135 Half, so the pick below
        // starts from a known type and not from an empty view model.
        assertTrue(CameraShotTest.until(() -> bean(list, "fimoDE200") != null
                && "135 Half".equals(model.getFilmPhotoData().getValue().getFilm().getPicture()), 30000));

        pick(filmBox, list, "fimoDE200");
        // The switch counts as ended only when the view model holds fimoDE200 and its pack is in
        // place; either alone could still leave the shutter without a film.
        assertTrue(CameraShotTest.until(() -> currentTip(model).equals("fimoDE200")
                && CameraShotTest.packed("fimoDE200"), 30000));

        assertTrue(CameraShotTest.until(() -> AnimationManager.Companion.getInstance().isUnlock(), 20000));
        // The shot count of exactly 1 shows the rebuilt inside view still passes the press on to
        // the camera.
        CameraShotTest.shutter(filmBox).performClick();
        assertTrue(CameraShotTest.until(() -> CameraDevice.shots == 1, 20000));
    }

    /**
     * The box opens by a touch on its window, closes by a tap on the shadow over the camera and
     * opens again by a touch; with the quick film switch on, opening it shows the film list.
     */
    @Test
    public void theBoxOpensAgainByATouchAndQuickSwitchShowsTheList() throws Exception {
        // The preference persists between openings; it is off for the first opening and turned on
        // before the second.
        AppPreferences.instance.setQuickSwitchFilm(false);
        FilmBoxFragment filmBox = startCamera();
        AnimationManager animations = AnimationManager.Companion.getInstance();
        View window = filmBox.requireView().findViewById(R.id.mFilmWindowView);
        // A touch event here, where pick uses performClick; the test covers the touch path that
        // the user takes.
        CameraShotTest.touch(window);
        assertTrue(Await.until(() -> filmBox.isBoxOpen() && animations.isUnlock(), 20000, STEP));
        // The shadow view belongs to the activity's layout, not the fragment's, so it is looked up
        // through requireActivity.
        filmBox.requireActivity().findViewById(R.id.viewShadow).performClick();
        assertTrue(Await.until(() -> !filmBox.isBoxOpen() && animations.isUnlock(), 20000, STEP));

        View list = filmBox.requireView().findViewById(R.id.mFilmListView);
        // With quick switch off, an open and close leaves the list hidden.
        assertEquals(View.GONE, list.getVisibility());

        AppPreferences.instance.setQuickSwitchFilm(true);
        CameraShotTest.touch(window);
        assertTrue(Await.until(() -> filmBox.isBoxOpen() && animations.isUnlock(), 20000, STEP));
        // Only the preference differs from the first opening, so the list's visibility is down to
        // quick switch.
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    /** After a tap on the cover the list's first item takes the place of the moving cover. */
    @Test
    public void afterATapOnTheCoverTheListsFirstItemShows() throws Exception {
        AppPreferences.instance.setQuickSwitchFilm(false);
        FilmBoxFragment filmBox = startCamera();
        AnimationManager animations = AnimationManager.Companion.getInstance();
        CameraShotTest.touch(filmBox.requireView().findViewById(R.id.mFilmWindowView));
        assertTrue(Await.until(() -> filmBox.isBoxOpen() && animations.isUnlock(), 20000, STEP));
        ((FilmBoxInsideView) filmBox.requireView().findViewById(R.id.mInsideView)).getCoverView().performClick();

        RecyclerView films = filmBox.requireView().findViewById(R.id.mFilmList);
        View shuttle = filmBox.requireView().findViewById(R.id.mShuttleView);
        // A child count above zero means the RecyclerView has laid out at least one item, so
        // getChildAt(0) below is not null.
        assertTrue(Await.until(() -> films.getChildCount() > 0 && animations.isUnlock(), 20000, STEP));
        assertEquals(View.VISIBLE, films.getChildAt(0).getVisibility());
        // The shuttle view is hidden once the first item is showing in its place.
        assertEquals(View.GONE, shuttle.getVisibility());
    }

    /**
     * Poll interval for the Await.until calls; the CameraShotTest.until calls take no interval.
     */
    private static final java.time.Duration STEP = java.time.Duration.ofMillis(50);

    /** The camera screen, once its box takes touches. */
    private static FilmBoxFragment startCamera() throws Exception {
        CameraDevice.install();
        CameraDevice.input = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        // Stored in the static field so clearUser can destroy this activity after the test.
        camera = Robolectric.buildActivity(CameraActivity.class).setup();
        // Returns only once the start's animations have ended, so callers can touch the box at
        // once.
        assertTrue(Await.until(() -> AnimationManager.Companion.getInstance().isUnlock(), 20000, STEP));
        return CameraShotTest.filmBox(camera.get());
    }

    /** Opens the box by its window, taps the cover to show the film list and taps the film's item. */
    private static void pick(FilmBoxFragment filmBox, FilmBoxListView list, String tip) throws Exception {
        AnimationManager animations = AnimationManager.Companion.getInstance();
        // Waits out any running animation first; a click during one could be lost and the box
        // would not open.
        assertTrue(CameraShotTest.until(animations::isUnlock, 20000));
        filmBox.requireView().findViewById(R.id.mFilmWindowView).performClick();
        assertTrue(CameraShotTest.until(() -> filmBox.isBoxOpen() && animations.isUnlock(), 20000));
        FilmBoxInsideView inside = filmBox.requireView().findViewById(R.id.mInsideView);
        inside.getCoverView().performClick();
        RecyclerView films = list.findViewById(R.id.mFilmList);
        // The list only has items once the cover's animation has ended and the adapter has bound
        // at least one row.
        assertTrue(CameraShotTest.until(() -> animations.isUnlock() && films.getChildCount() > 0, 20000));
        // The list shows one film at a time: the user swipes to the film, then taps it.
        int index = list.getData().indexOf(bean(list, tip));
        // scrollToPosition only asks for a scroll; the item's view holder appears after the next
        // layout pass, which the wait below covers.
        films.scrollToPosition(index);
        assertTrue(CameraShotTest.until(() -> films.findViewHolderForAdapterPosition(index) != null, 20000));
        films.findViewHolderForAdapterPosition(index).itemView.performClick();
    }

    /**
     * Linear search over the list's data; beans without a film are skipped, the first film whose
     * tip matches is returned, and null is returned when none does.
     */
    private static FilmPhotoBean bean(FilmBoxListView list, String tip) {
        for (FilmPhotoBean bean : list.getData()) {
            if (bean.getFilm() != null && tip.equals(bean.getFilm().getTip())) return bean;
        }
        return null;
    }

    /**
     * Gives the empty string when the view model has no bean or the bean no film, so until
     * conditions can call equals on the result with no null check.
     */
    private static String currentTip(CameraViewModel model) {
        FilmPhotoBean bean = model.getFilmPhotoData().getValue();
        return bean == null || bean.getFilm() == null ? "" : bean.getFilm().getTip();
    }
}
