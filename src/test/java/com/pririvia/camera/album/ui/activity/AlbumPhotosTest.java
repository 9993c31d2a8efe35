/*
 * Drives the album module under Robolectric against the stub API server. Each test runs
 * InitService's data init, writes photo records backed by real JPEG files through the common view
 * model, and opens the album or pick activity from the intent that a host activity starts. It then
 * waits on the fragments' adapters until the photos are listed. The static helpers below find the
 * started activity, its fragment and the listed photo names. They also build records whose three
 * files share a name prefix, so the pages are compared by those prefixes.
 */
package com.pririvia.camera.album.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.pririvia.camera.Await;
import com.pririvia.camera.MediaStoreProvider;
import com.pririvia.camera.StubServerTest;
import com.pririvia.camera.album.R;
import com.pririvia.camera.album.adapter.AlbumItemBaseAdapter;
import com.pririvia.camera.album.api.AlbumService;
import com.pririvia.camera.album.app.BaseAlbumFragment;
import com.pririvia.camera.album.ui.fragment.FilmAlbumFragment;
import com.pririvia.camera.album.ui.fragment.PhotoAlbumFragment;
import com.pririvia.camera.album.ui.sample.AllAlbumPickActivity;
import com.pririvia.camera.data.api.DataService;
import com.pririvia.camera.data.api.bean.Film;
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
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import tv.athena.core.axis.Axis;

/**
 * Photos taken with two films show under each film and all together; opening one previews
 * it, its toolbar saves and shares it, and deleting it there removes its files and its record.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumPhotosTest extends StubServerTest {

    /**
     * Tips that are looked up in the film repository after init; each test photo is stored under
     * one of these films.
     */
    static final String FILM_A = "fimoCenturia100";
    private static final String FILM_B = "fimoDE200";

    @Test
    public void photosShowPerFilmAndTogetherAndAreDeletedFromThePreview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Each suspend init runs through Await.call, which the test relies on to return only when
        // the call has ended, so the repository queries below see its data.
        InitService init = Axis.Companion.getService(InitService.class);
        Await.call((scope, c) -> init.initLocalData(app, c));
        // The remote data puts the server's films, with their covers, in the database.
        Await.call((scope, c) -> init.initRemoteData(host, c));

        // Two photos with one film, one with the other, stored as the camera stores them.
        IFilmPhotoRepository repository = Axis.Companion.getService(IFilmPhotoRepository.class);
        // Repository queries run off the main thread through Await.onWorker, which hands back the
        // query's result.
        Film filmA = Await.onWorker(() -> repository.queryFilmByTip(FILM_A));
        Film filmB = Await.onWorker(() -> repository.queryFilmByTip(FILM_B));
        ICommonViewModel model = Axis.Companion.getService(DataService.class).commonViewModel(app);
        Photo a1 = photo(app, filmA, 1, "a1");
        Photo a2 = photo(app, filmA, 2, "a2");
        Photo b1 = photo(app, filmB, 3, "b1");
        // All three inserts happen in one worker call, before any album opens.
        Await.onWorker(() -> {
            model.insertPhoto(a1);
            model.insertPhoto(a2);
            model.insertPhoto(b1);
            return null;
        });

        // Gives the album's video page a Dart side to answer before the album opens.
        playFlutterWithNoVideos();
        // Granted up front so the permission-checked launch in openAlbum can go on to start the
        // album.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_MEDIA_LOCATION);
        AlbumActivity albumA = openAlbum(host, filmA);
        FilmAlbumFragment filmPage = page(albumA, FilmAlbumFragment.class);
        PhotoAlbumFragment allPage = page(albumA, PhotoAlbumFragment.class);
        // The film page lists only film A's photos, a1 and a2, while the all-photos page also
        // shows b1.
        assertEquals(set("a1", "a2"), waitForPhotos(filmPage, 2));
        assertEquals(set("a1", "a2", "b1"), waitForPhotos(allPage, 3));
        AlbumActivity albumB = openAlbum(host, filmB);
        // A second album opened with film B lists its single photo, b1.
        assertEquals(set("b1"), waitForPhotos(page(albumB, FilmAlbumFragment.class), 1));

        // Opening a photo of the film page previews it.
        AlbumItemBaseAdapter adapter = filmPage.getItemAdapter();
        // The first listed photo; its cell comes after the adapter's header rows, so its position
        // is getHeaderCount().
        Photo first = adapter.getPhotos().get(0);
        RecyclerView list = filmPage.getRecyclerView();
        RecyclerView.ViewHolder holder = null;
        // Idles the main looper up to 100 times, until the RecyclerView has laid out that cell.
        for (int i = 0; i < 100 && holder == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            holder = list.findViewHolderForAdapterPosition(adapter.getHeaderCount());
        }
        assertNotNull("the photo cell was never laid out", holder);
        holder.itemView.performClick();
        // The click starts ImageActivity, whose static image list begins with this photo's effect
        // file.
        Intent preview = shadowOf(albumA).getNextStartedActivity();
        assertNotNull("no preview opened", preview);
        assertEquals(ImageActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(first.getEffect(), ImageActivity.Companion.getImageList().get(0).getPath());

        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, preview).setup().get();
        // A second of main-looper time lets the pager build its page before its first child is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A tap on the photo hides the toolbar, another shows it again.
        View photo = ((ViewGroup) image.findViewById(R.id.contentViewPager)).getChildAt(0);
        // The download button's visibility stands for the toolbar: GONE after one tap, VISIBLE
        // again after the next.
        photo.performClick();
        assertEquals(View.GONE, image.findViewById(R.id.download).getVisibility());
        photo.performClick();
        assertEquals(View.VISIBLE, image.findViewById(R.id.download).getVisibility());

        // The preview's toolbar saves the photo to the gallery and shares it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The installed gallery provider records each inserted row, so a non-empty rows list shows
        // that the save ran.
        MediaStoreProvider gallery = MediaStoreProvider.install();
        image.findViewById(R.id.download).performClick();
        assertTrue("the photo was not saved", Await.until(() -> !gallery.rows.isEmpty(), 10000));
        image.findViewById(R.id.share).performClick();
        // Only peeked while waiting, so the chooser intent is still there for
        // getNextStartedActivity.
        assertTrue("nothing was shared", Await.until(() -> shadowOf(image).peekNextStartedActivity() != null, 10000));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(image).getNextStartedActivity().getAction());

        // Deleting it in the preview removes its files and its record, and the film page shrinks.
        image.findViewById(R.id.delete).performClick();
        // Delete first asks for confirmation; the dialog's positive button confirms it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull("no delete confirmation", confirm);
        confirm.findViewById(com.pririvia.camera.common.R.id.positive).performClick();
        // The id is kept so the poll below can check the repository until no record has it.
        long id = first.getId();
        assertTrue("the photo's record was not deleted", Await.until(() -> {
            // Each poll lets 100 ms of main-looper work run, so the deletion can finish, for up to
            // 15 s in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !ids(Await.onWorker(repository::queryPhotoAll)).contains(id);
        }, 15000));
        // All three files of the photo, effect, negative and original, are gone.
        assertFalse(new File(first.getEffect()).exists());
        assertFalse(new File(first.getNegative()).exists());
        assertFalse(new File(first.getOriginal()).exists());
        // Film A's page drops from two photos to one, and the repository keeps two records, a2 and
        // b1.
        assertEquals(1, waitForPhotos(filmPage, 1).size());
        assertEquals(2, Await.onWorker(repository::queryPhotoAll).size());
    }

    /**
     * The sample upload opens its pick with the album in its frame; chosen photos are numbered in
     * order, and the numbers close up when one is taken back. The pick's upload asks for a contact.
     */
    @Test
    public void sampleUploadOpensThePickWithThePhotos() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the local init runs here; film B is looked up from the data it stores.
        Await.call((scope, c) -> Axis.Companion.getService(InitService.class).initLocalData(app, c));
        Film film = Await.onWorker(() -> Axis.Companion.getService(IFilmPhotoRepository.class).queryFilmByTip(FILM_B));
        // Two photos, p1 and p2, of film B make up the whole album that the pick shows.
        List<Photo> photos = List.of(photo(app, film, 1, "p1"), photo(app, film, 2, "p2"));
        Await.onWorker(() -> {
            for (Photo photo : photos) Axis.Companion.getService(DataService.class).commonViewModel(app).insertPhoto(photo);
            return null;
        });
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // toSampleUpload starts the pick from the host; the test waits up to 10 s for that intent.
        Axis.Companion.getService(AlbumService.class).toSampleUpload(host);
        assertTrue("the pick did not open", Await.until(() -> shadowOf(host).peekNextStartedActivity() != null, 10000));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AllAlbumPickActivity.class.getName(), next.getComponent().getClassName());
        AllAlbumPickActivity pick = Robolectric.buildActivity(AllAlbumPickActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The pick's frame holds exactly one child, the album fragment that page finds next.
        assertEquals(1, ((ViewGroup) pick.findViewById(R.id.frame)).getChildCount());
        PhotoAlbumFragment album = page(pick, PhotoAlbumFragment.class);
        assertEquals(set("p1", "p2"), waitForPhotos(album, 2));
        RecyclerView grid = album.getRecyclerView();
        // A long press starts choosing with its photo; a tap chooses another, or takes one back.
        Await.cell(grid, 1).performLongClick();
        // The long press chose cell 1 as 01, this tap makes cell 2 the 02, and the next tap on
        // cell 1 takes it back.
        Await.cell(grid, 2).performClick();
        Await.cell(grid, 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With cell 1 taken back the numbers close up, so cell 2 now shows 01 instead of 02.
        assertEquals("01", ((TextView) Await.cell(grid, 2).findViewById(R.id.mark_with_index_txt)).getText().toString());
        // The pick's upload button must bring up the contact dialog as the latest dialog, showing.
        pick.findViewById(R.id.btn_print).performClick();
        assertTrue("no contact dialog", ShadowDialog.getLatestDialog().isShowing());
    }

    /** The album's video page asks Flutter for its videos: the test plays the Dart side, with none. */
    private static void playFlutterWithNoVideos() {
        // Starts Flutter, then puts a handler for the com.ai.fly/video channel on the cached
        // engine's Dart executor, in place of the Dart code.
        Axis.Companion.getService(IVideoFlutterService.class).initFlutter();
        FlutterEngineCache.getInstance().get(FlutterInitializer.INSTANCE.ensureEngine()).getDartExecutor()
                .setDartMessageHandler("com.ai.fly/video", (message, reply) -> {
                    MethodChannel.Result result = MethodChannel.replier(reply);
                    // getTaskList gets a JSON object whose data array is empty, so no videos;
                    // every other method succeeds with true.
                    if ("getTaskList".equals(((MethodCall) message).method)) {
                        result.success("{\"data\":[]}");
                    } else {
                        result.success(true);
                    }
                });
    }

    static AlbumActivity openAlbum(FragmentActivity host, Film film) throws Exception {
        // Asks to open the album on its film tab. Robolectric only records the started intent, so
        // the activity is built from that intent.
        AlbumActivity.Companion.launchWithCheckPermission(host, film, AlbumActivity.TAB_FILM);
        assertTrue("the album did not open",
                Await.until(() -> shadowOf(host).peekNextStartedActivity() != null, 10000));
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AlbumActivity.class, next).setup().get();
    }

    static <T extends Fragment> T page(FragmentActivity album, Class<T> type) {
        for (Fragment f : album.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of the type; if there is none, the test fails.
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits until the page lists the given number of photos; returns their names. */
    static Set<String> waitForPhotos(BaseAlbumFragment page, int count) throws Exception {
        // The wait's result is not checked. If the count never matches within 10 s, the names
        // actually listed are returned, and the caller's equality assert shows them.
        Await.until(() -> page.getItemAdapter() != null && page.getItemAdapter().getPhotos().size() == count,
                10000);
        assertNotNull("the page never got its photos", page.getItemAdapter());
        Set<String> names = new HashSet<>();
        // The name is the part of the effect file name before its first underscore, so
        // a1_effect.jpg gives a1.
        for (Photo p : page.getItemAdapter().getPhotos()) names.add(new File(p.getEffect()).getName().split("_")[0]);
        return names;
    }

    private static Set<String> set(String... names) {
        Set<String> s = new HashSet<>();
        for (String n : names) s.add(n);
        return s;
    }

    private static Set<Long> ids(List<Photo> photos) {
        Set<Long> ids = new HashSet<>();
        // A null query result gives an empty set, which the delete poll reads as the record being
        // gone.
        if (photos != null) for (Photo p : photos) ids.add(p.getId());
        return ids;
    }

    static Photo photo(Application app, Film film, long n, String name) throws Exception {
        File dir = new File(app.getFilesDir(), "photos");
        dir.mkdirs();
        Photo photo = new Photo();
        // The camera keys a photo by its time and its film's id.
        photo.setId(System.currentTimeMillis() + n);
        photo.setFilm(film.getId());
        photo.setFilmTip(film.getTip());
        // Three real JPEG files, name_effect, name_negative and name_original, which the delete
        // check later expects to be removed.
        photo.setEffect(jpeg(new File(dir, name + "_effect.jpg")));
        photo.setNegative(jpeg(new File(dir, name + "_negative.jpg")));
        photo.setOriginal(jpeg(new File(dir, name + "_original.jpg")));
        photo.setWidth(40);
        photo.setHeight(30);
        photo.setTime(String.valueOf(System.currentTimeMillis()));
        return photo;
    }

    private static String jpeg(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A 40 by 30 bitmap, the same size as the record's width and height, filled with one
        // colour and written as JPEG at quality 90.
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
