/*
 * Drives the album screen under Robolectric against the stub server. startWithAlbumFilm runs the
 * app's local then remote start-up and finds a film, and photos go into the database through the
 * data service on a worker thread. A handler set on the cached Flutter engine answers the video
 * channel before the album opens. Each test then opens the album through AlbumPhotosTest's
 * helpers, chooses cells with a long press and a tap, and waits through Await for the database,
 * files, adapters and delete button to follow.
 */
package com.pririvia.camera.album.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import com.google.android.material.tabs.TabLayout;
import com.pririvia.camera.Await;
import com.pririvia.camera.StubServerTest;
import com.pririvia.camera.album.R;
import com.pririvia.camera.album.model.AlbumViewModel;
import com.pririvia.camera.album.ui.fragment.FilmAlbumFragment;
import com.pririvia.camera.album.ui.fragment.VideoFagment;
import com.pririvia.camera.data.api.DataService;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.data.api.bean.FilmPhotoBean;
import com.pririvia.camera.data.api.bean.ICommonViewModel;
import com.pririvia.camera.data.api.bean.IFilmPhotoRepository;
import com.pririvia.camera.data.api.bean.Photo;
import com.pririvia.camera.init.api.InitService;
import com.pririvia.flutter.api.IVideoFlutterService;
import flutter.video.FlutterInitializer;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Deferred;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tv.athena.core.axis.Axis;

/**
 * A photo stored for a film shows in that film's album (Room through IFilmPhotoRepository),
 * and deleting it from the album removes the row and its files.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest extends StubServerTest {

    /** Without a photo permission grant the album is not opened. */
    @Test
    public void albumNeedsPhotoAccess() throws Exception {
        // The host only gives launchWithCheckPermission an activity to start from; the denied
        // permissions are what the test varies.
        androidx.fragment.app.FragmentActivity host =
                Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Film film = new Film(1, "fimoTest", "");
        AlbumActivity.Companion.launchWithCheckPermission(host, film, AlbumActivity.TAB_PHOTOS);
        // Twenty rounds of idling with 10 ms sleeps give the launch about 200 ms to start
        // anything.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent next = shadowOf(host).getNextStartedActivity();
        // Some other started intent is allowed, such as a permission request, as long as it does
        // not target AlbumActivity. An intent with no component counts as not the album.
        assertTrue(next == null || !AlbumActivity.class.getName().equals(
                next.getComponent() == null ? null : next.getComponent().getClassName()));
    }

    /** A long press on a photo of the film's album and a tap on another choose both; delete removes their records and files. */
    @Test
    public void aLongPressAndATapChooseTwoPhotosThatDeleteRemoves() throws Exception {
        Film film = startWithAlbumFilm();
        Application app = RuntimeEnvironment.getApplication();
        // Each photo gets three small JPEG files and an id taken from the current time.
        Photo p1 = AlbumPhotosTest.photo(app, film, 1, "p1");
        Photo p2 = AlbumPhotosTest.photo(app, film, 2, "p2");
        ICommonViewModel model = Axis.Companion.getService(DataService.class).commonViewModel(app);
        // The inserts run off the main thread while the looper keeps going.
        Await.onWorker(() -> {
            model.insertPhoto(p1);
            model.insertPhoto(p2);
            return null;
        });
        // An empty list makes the video page see two finished videos. The channel is answered
        // before the album opens, so the page's first request gets a reply.
        playFlutter(new ArrayList<>());
        AlbumActivity album = AlbumPhotosTest.openAlbum(host, film);
        FilmAlbumFragment page = AlbumPhotosTest.page(album, FilmAlbumFragment.class);
        AlbumPhotosTest.waitForPhotos(page, 2);

        // Adapter positions 2 and 3 are taken as the two photos, as the video tests also take
        // their items from position 2. The long press and the tap together choose both.
        Await.cell(page.getRecyclerView(), 2).performLongClick();
        Await.cell(page.getRecyclerView(), 3).performClick();
        View delete = album.findViewById(R.id.album_delete);
        // Choosing shows the delete button; after the delete it must be gone again.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        IFilmPhotoRepository repository = Axis.Companion.getService(IFilmPhotoRepository.class);
        // Each round queries every photo on a worker, and the wait ends once the list comes back
        // empty.
        assertTrue("the chosen photos' records were not deleted", Await.until(() ->
                Await.onWorker(repository::queryPhotoAll).isEmpty(), 15000));
        // One file from each photo is checked, out of the three each has.
        assertFalse(new File(p1.getEffect()).exists());
        assertFalse(new File(p2.getOriginal()).exists());
        assertTrue("the page still lists them", Await.until(() -> page.getItemAdapter().getPhotos().isEmpty(), 10000));
        assertEquals(View.GONE, delete.getVisibility());
    }

    /** On the video page a long press and a tap choose two videos; delete sends both ids through the video channel's deleteTask. */
    @Test
    public void chosenVideosAreDeletedThroughTheVideoChannel() throws Exception {
        Film film = startWithAlbumFilm();
        List<Object> deleted = new ArrayList<>();
        // The shared list lets the test read which ids deleteTask got. Once it holds any, the stub
        // lists no videos.
        playFlutter(deleted);
        AlbumActivity album = AlbumPhotosTest.openAlbum(host, film);
        ((TabLayout) album.findViewById(R.id.album_tabs)).getTabAt(AlbumActivity.TAB_VIDEO).view.performClick();
        // The tab click above shows the video page, which asks the channel for its tasks.
        VideoFagment page = AlbumPhotosTest.page(album, VideoFagment.class);
        assertTrue("no videos listed", Await.until(() ->
                page.getItemAdapter() != null && page.getItemAdapter().getVideoTasks().size() == 2, 10000));

        Await.cell(page.getRecyclerView(), 2).performLongClick();
        Await.cell(page.getRecyclerView(), 3).performClick();
        View delete = album.findViewById(R.id.album_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Compared as sets, so the order the ids arrive in does not matter.
        assertEquals(new HashSet<>(Arrays.asList("v1", "v2")), new HashSet<>(deleted));
        // Waits for the page to reload and get the empty list that follows deleteTask.
        assertTrue("the videos stay listed", Await.until(() -> page.getItemAdapter().getVideoTasks().isEmpty(), 10000));
        assertEquals(View.GONE, delete.getVisibility());
    }

    /** A video still waiting to render, whose state has no progress yet, is listed on the video page. */
    @Test
    public void aVideoWithNoProgressYetIsListed() throws Exception {
        Film film = startWithAlbumFilm();
        // Flutter is started here directly, since this test sets its own handler instead of using
        // playFlutter.
        Axis.Companion.getService(IVideoFlutterService.class).initFlutter();
        // getTaskList is answered with one task whose state has a type but no progress, and every
        // other method with true.
        FlutterEngineCache.getInstance().get(FlutterInitializer.INSTANCE.ensureEngine()).getDartExecutor()
                .setDartMessageHandler("com.ai.fly/video", (message, reply) -> MethodChannel.replier(reply).success(
                        "getTaskList".equals(((MethodCall) message).method)
                                ? "{\"data\":[{\"taskId\":\"v1\",\"thumbPath\":\"/v.jpg\",\"taskState\":{\"stateType\":1}}]}"
                                : (Object) true));
        AlbumActivity album = AlbumPhotosTest.openAlbum(host, film);
        ((TabLayout) album.findViewById(R.id.album_tabs)).getTabAt(AlbumActivity.TAB_VIDEO).view.performClick();
        VideoFagment page = AlbumPhotosTest.page(album, VideoFagment.class);
        assertTrue("no video listed", Await.until(() ->
                page.getItemAdapter() != null && page.getItemAdapter().getVideoTasks().size() == 1, 10000));
        // Position 2 is where the single video's cell is taken to be; Await.cell fails the test if
        // it never lays out.
        assertNotNull(Await.cell(page.getRecyclerView(), 2));
    }

    /**
     * Set by startWithAlbumFilm, so each test that uses it calls that first.
     */
    private FragmentActivity host;

    /** The app's start against the stub server, with photo access granted; returns the film whose album is opened. */
    private Film startWithAlbumFilm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InitService init = Axis.Companion.getService(InitService.class);
        // Local start-up runs first, then remote, which needs the host activity. Each call blocks
        // until its suspend function ends.
        Await.call((scope, c) -> init.initLocalData(app, c));
        Await.call((scope, c) -> init.initRemoteData(host, c));
        // Granted after start-up and before any album launch, so the album's permission check can
        // pass.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_MEDIA_LOCATION);
        IFilmPhotoRepository repository = Axis.Companion.getService(IFilmPhotoRepository.class);
        // The film with tip FILM_A, looked up in the database the start-up filled.
        return Await.onWorker(() -> repository.queryFilmByTip(AlbumPhotosTest.FILM_A));
    }

    /** Plays the Dart side of the video channel: two finished videos until deleteTask, whose ids go to deleted. */
    private static void playFlutter(List<Object> deleted) {
        // The video service's Flutter is started before its engine is looked up in the cache by
        // the id ensureEngine returns.
        Axis.Companion.getService(IVideoFlutterService.class).initFlutter();
        FlutterEngineCache.getInstance().get(FlutterInitializer.INSTANCE.ensureEngine()).getDartExecutor()
                .setDartMessageHandler("com.ai.fly/video", (message, reply) -> {
                    MethodCall call = (MethodCall) message;
                    MethodChannel.Result result = MethodChannel.replier(reply);
                    if ("getTaskList".equals(call.method)) {
                        // Both tasks share this thumbnail and finished state.
                        String done = "\"thumbPath\":\"/v.jpg\",\"taskState\":{\"stateType\":3,\"progress\":{\"percent\":1,\"current\":1,\"total\":1000}}";
                        // Two tasks while nothing has been deleted, none afterwards.
                        result.success(deleted.isEmpty() ? "{\"data\":[{\"taskId\":\"v1\"," + done + "},{\"taskId\":\"v2\"," + done + "}]}"
                                : "{\"data\":[]}");
                    } else {
                        // deleteTask's arguments are read as a list of ids. Every method other
                        // than getTaskList is answered with true.
                        if ("deleteTask".equals(call.method)) deleted.addAll((List<?>) call.arguments);
                        result.success(true);
                    }
                });
    }

    /**
     * True when any photo has the id; a null list counts as empty.
     */
    private static boolean containsId(List<Photo> photos, long id) {
        if (photos == null) return false;
        for (Photo p : photos) if (p.getId() == id) return true;
        return false;
    }

    /**
     * Idles the main looper in 20 ms rounds until the check gives non-null or 30 s pass, and
     * returns the last value, which is null on timeout.
     */
    private static <T> T waitFor(Callable<T> check) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        T value;
        while ((value = check.call()) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return value;
    }
}
