/*
 * Robolectric tests drive the LordeVoService launch end to end. Data is loaded through
 * InitService, toLordeVo is called on a bare host activity, and the intent that starts shows which
 * page the film led to. The first test follows a three-style film into the picker, selects a style
 * and confirms it. The second feeds two generated photos to film 6, waits for the long image, then
 * saves it, shares it and confirms. Services come from Axis, and each page is built from the
 * intent the page before it started.
 */
package app.lordevo.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.ViewGroup;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.pririvia.camera.Await;
import com.pririvia.camera.MediaStoreProvider;
import com.pririvia.camera.StubServerTest;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.data.api.bean.Photo;
import com.pririvia.camera.init.api.InitService;
import com.pririvia.camera.lordevo.R;
import com.pririvia.camera.lordevo.api.LordeVoService;
import com.pririvia.camera.lordevo.page.LordeVoGenerateActivity;
import com.pririvia.camera.lordevo.page.LordeVoSelectActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import tv.athena.core.axis.Axis;

/**
 * A film's chosen photos go to the long-picture pages chosen by the film's configured styles.
 */
@RunWith(RobolectricTestRunner.class)
public class LordeVoLauncherTest extends StubServerTest {

    /**
     * Only initLocalData runs before the launch; unlike the second test, no remote data is loaded.
     */
    @Test
    public void severalStylesOpenTheStylePicker() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        InitService init = Axis.Companion.getService(InitService.class);
        assertNotNull("no InitService", init);
        // initLocalData gets the continuation that Await.call supplies, so its completion is what
        // the call waits on.
        Await.call((scope, cont) -> init.initLocalData(app, cont));

        // A bare FragmentActivity, taken through setup, serves only as the host that toLordeVo
        // starts the next page from.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LordeVoService service = Axis.Companion.getService(LordeVoService.class);
        assertNotNull("no LordeVoService", service);
        // photos() points its effect at a path that does not exist; this test never builds the
        // generation page, so the file is never read.
        service.toLordeVo(host, new Film(1, "fimoCenturia100", ""), photos());

        // getNextStartedActivity takes the intent off the shadow's queue, so each started page is
        // read only once.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(LordeVoSelectActivity.class.getName(), intent.getComponent().getClassName());
        // film-long-picture.json gives this film three styles.
        assertEquals(3, intent.getStringArrayListExtra("ext_styles").size());

        // The picker is built from the very intent the launcher started, so it gets the same
        // ext_styles list.
        LordeVoSelectActivity page = Robolectric.buildActivity(LordeVoSelectActivity.class, intent).setup().get();
        ViewPager pager = page.getViewPager();
        // Waits for the adapter, with 30000 as the limit, instead of reading it right after setup.
        Await.until(() -> pager.getAdapter() != null, 30000);
        assertNotNull("the style pages were never built", pager.getAdapter());
        // Requires at least the three styles of the intent; more pages are allowed.
        assertTrue(pager.getAdapter().getCount() >= 3);
        // A tap on the second style in the strip below selects it: the pager turns to its page.
        RecyclerView strip = page.findViewById(R.id.type_select_list);
        // Position 1 is the second cell of the strip, matching the pager index 1 checked next.
        Await.cell(strip, 1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Swiped to the last style, a free one, confirming goes on to generation.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        // Confirms on the last index, count minus one; with three pages that is index 2.
        page.findViewById(R.id.confirm).performClick();
        Intent generate = shadowOf(page).getNextStartedActivity();
        assertNotNull("confirm opened nothing", generate);
        // The intent comes from the picker page's shadow, not the host's.
        assertEquals(LordeVoGenerateActivity.class.getName(), generate.getComponent().getClassName());
    }

    /** A film with one style goes straight to generation: two photos make one long image, saved to the gallery and shared. */
    @Test
    public void twoPhotosMakeALongImageThatIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device has its shared storage mounted and a media store to save to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The gallery's rows are read later to find the saved file.
        MediaStoreProvider gallery = MediaStoreProvider.install();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InitService init = Axis.Companion.getService(InitService.class);
        // Local data loads before the remote data fetched next with the host activity.
        Await.call((scope, cont) -> init.initLocalData(app, cont));
        // The remote data puts the server's films in the database.
        Await.call((scope, cont) -> init.initRemoteData(host, cont));

        // Two 300x400 photos of different solid colours, both on film 6 to match the film passed
        // to toLordeVo.
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(photo(app, 1, 300, 400, 0xffcc3333));
        photos.add(photo(app, 2, 300, 400, 0xff3333cc));
        Axis.Companion.getService(LordeVoService.class).toLordeVo(host, new Film(6, "fimoPolaroid01", ""), photos);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(LordeVoGenerateActivity.class.getName(), intent.getComponent().getClassName());

        // The generation page is built from the launcher's intent and has to make the long image
        // on its own.
        LordeVoGenerateActivity page = Robolectric.buildActivity(LordeVoGenerateActivity.class, intent).setup().get();
        ViewGroup scroller = page.findViewById(R.id.scroller);
        // A first child in the scroller counts as the long image being made; the limit is 20000.
        assertTrue("no long image was made", Await.until(() -> scroller.getChildCount() > 0, 20000));

        page.findViewById(R.id.save).performClick();
        // The wait needs both a row and a non-empty file behind it, so a row that exists before
        // its bytes are written does not pass.
        assertTrue("the long image was not saved", Await.until(() -> !gallery.rows.isEmpty()
                && gallery.fileOf(gallery.rows.keySet().iterator().next()).length() > 0, 20000));
        // Takes the file of the first row key; with exactly one row, asserted below, this is the
        // saved image.
        File saved = gallery.fileOf(gallery.rows.keySet().iterator().next());
        // Decoded to check its size: two 300x400 photos stacked give at least 300x800, and 800 is
        // more than twice 300, so the check passes; if it fails, its message shows the actual
        // size.
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        assertNotNull("the saved file is no image", image);
        // Both photos stand one above the other: the image is about twice as tall as one photo.
        assertTrue(image.getWidth() + "x" + image.getHeight(), image.getHeight() > image.getWidth() * 2);
        // One save makes exactly one gallery row.
        assertEquals(1, gallery.rows.size());

        // Once saving is done, it is shared, and confirming closes the page with its result.
        // The progress dialog shows its success text and closes a second later: the clock moves on
        // in small steps, far slower than the dialog's own ten-second wait.
        Dialog progress = ShadowDialog.getLatestDialog();
        // The dialog is read before the wait, so the wait tracks that same dialog closing.
        assertTrue(Await.until(() -> !progress.isShowing(), 20000, Duration.ofMillis(10)));
        page.findViewById(R.id.share).performClick();
        // peek leaves the intent queued, so the next line can take it and check its action.
        assertTrue("nothing was shared", Await.until(() -> shadowOf(page).peekNextStartedActivity() != null, 20000));
        // Sharing goes through the system chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(page).getNextStartedActivity().getAction());
        page.findViewById(R.id.confirm).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    /**
     * Writes a solid-colour JPEG into the app's files dir and wraps it in a Photo on film 6, whose
     * effect path points at that file and whose size matches the bitmap.
     */
    private static Photo photo(Application app, long id, int width, int height, int color) throws Exception {
        File file = new File(app.getFilesDir(), "lordevo_" + id + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // try-with-resources closes the stream even if compression throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Photo photo = new Photo();
        photo.setId(id);
        photo.setFilm(6);
        photo.setFilmTip("fimoPolaroid01");
        photo.setEffect(file.getPath());
        photo.setWidth(width);
        photo.setHeight(height);
        return photo;
    }

    /**
     * One 100x100 photo with an id, film tip and size; its effect path does not exist.
     */
    private static ArrayList<Photo> photos() {
        Photo photo = new Photo();
        photo.setId(1);
        photo.setFilmTip("fimoCenturia100");
        photo.setEffect("/nonexistent/effect.jpg");
        photo.setWidth(100);
        photo.setHeight(100);
        ArrayList<Photo> list = new ArrayList<>();
        list.add(photo);
        return list;
    }
}
