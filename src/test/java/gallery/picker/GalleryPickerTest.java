/*
 * Exercises the gallery import under Robolectric from launch to saved photo. GalleryPicker, given
 * a GalleryConfig, starts GalleryPickActivity for a film tip, and CropHelper starts the crop
 * activity chosen by the tip and the number of picks. The longer tests first bring the app up in
 * startApp, then seed the media store and open the picker in pickerWithPictures. They then click
 * grid cells and the done button, drive the crop screen and poll the photo repository until a
 * photo for the tip appears. GalleryPicker and CropLauncher are singletons shared across tests,
 * and the server field comes from the StubServerTest base class.
 */
package gallery.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import apiserver.ApiData;
import app.file.Md5Util;
import com.pririvia.camera.Await;
import com.pririvia.camera.MediaStoreProvider;
import com.pririvia.camera.StubServerTest;
import com.pririvia.camera.album.ui.fragment.FilmAlbumFragment;
import com.pririvia.camera.data.api.FilmZipManager;
import com.pririvia.camera.data.api.bean.IFilmPhotoRepository;
import com.pririvia.camera.data.api.bean.Photo;
import com.pririvia.camera.gallery.R;
import com.pririvia.camera.gallery.crop.widget.CropView;
import com.pririvia.camera.gallery.crop.widget.GestureCropImageView;
import com.pririvia.camera.init.api.InitService;
import com.pririvia.camera.ovo.api.DownloadFilmService;
import com.pririvia.camera.ovo.api.DownloadOriginType;
import com.yy.android.ofcamerarender.ofrender.OFRender;
import com.pririvia.camera.gallery.crop.AvatarCircleCropActivity;
import com.pririvia.camera.gallery.crop.CropActivity;
import com.pririvia.camera.gallery.crop.CropMoreActivity;
import com.pririvia.camera.gallery.crop.CropMoreWithEffectActivity;
import com.pririvia.camera.gallery.crop.CropPreviewActivity;
import com.pririvia.camera.gallery.crop.CropWithEffectActivity;
import com.pririvia.camera.gallery.picker.GalleryPickActivity;
import com.pririvia.camera.gallery.picker.config.GalleryConfig;
import crop.launch.CropHelper;
import crop.launch.CropLauncher;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import tv.athena.core.axis.Axis;

/**
 * Importing from the gallery opens the picker for a film, and the picks go to the crop
 * screen that the film's tip chooses.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryPickerTest extends StubServerTest {

    /**
     * Tip used by the single-picture import; if no film in the stub server's list has this tip,
     * the loop below attaches no pack and the wait for uiinfo.conf fails.
     */
    private static final String FILM = "fimoCenturia100";

    @After
    public void reset() {
        // The singleton keeps its config between tests, so without this a config left by one test
        // would let pickerNeedsAConfig start a picker.
        GalleryPicker.getInstance().reset();
        // Cleared for the same reason, so crop launches from one test do not carry into the next.
        CropLauncher.getInstance().reset();
    }

    @Test
    public void pickerOpensForAFilmAndCloses() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GalleryConfig config = new GalleryConfig.Builder().isCrop(true).build();
        // setConfig returns the picker, which lets the launch chain on it; idling the main looper
        // runs any work the launch posted before the started activity is read.
        GalleryPicker.getInstance().setConfig(config).launchPicker(host, "fimoTSE50");
        shadowOf(Looper.getMainLooper()).idle();

        // The picker must be started for a result, and the tip it was launched with travels in
        // EXTRA_TIP.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(GalleryPickActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("fimoTSE50", intent.getStringExtra(GalleryPicker.EXTRA_TIP));

        // Building the picker from the host's own intent gives it the same tip extra.
        GalleryPickActivity picker = Robolectric.buildActivity(GalleryPickActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!picker.isFinishing());
        // The check is only that isFinishing turns from false to true on the close click.
        picker.findViewById(R.id.btn_pick_close).performClick();
        assertTrue(picker.isFinishing());
    }

    /** No config, no picker. */
    @Test
    public void pickerNeedsAConfig() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Clears any config even though @After does so too, so the result does not depend on test
        // order.
        GalleryPicker.getInstance().reset();
        GalleryPicker.getInstance().launchPicker(host, "fimoTSE50");
        shadowOf(Looper.getMainLooper()).idle();
        // A null here means launchPicker started nothing without a config.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** The tip and the number of picks choose the crop screen; the avatar tip wins over several picks. */
    @Test
    public void cropScreenFollowsTipAndPickCount() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The output file is never written; crop only compares its Uri with the output extra.
        File out = new File(host.getCacheDir(), "crop_out.jpg");
        // The picked files need not exist, because only the chosen activity class is checked.
        Uri a = Uri.fromFile(new File(host.getCacheDir(), "a.jpg"));
        Uri b = Uri.fromFile(new File(host.getCacheDir(), "b.jpg"));

        // With one pick fimoTSE50 gets CropWithEffectActivity, but with two picks it gets
        // CropMoreActivity, so the count changes the screen for the same tip; an unknown tip falls
        // back to CropActivity.
        assertEquals(CropWithEffectActivity.class.getName(), crop(host, out, "fimoTSE50", a));
        assertEquals(CropPreviewActivity.class.getName(), crop(host, out, "preview", a));
        assertEquals(CropActivity.class.getName(), crop(host, out, "fimoUnknown", a));
        assertEquals(CropMoreActivity.class.getName(), crop(host, out, "fimoTSE50", a, b));
        assertEquals(CropMoreWithEffectActivity.class.getName(), crop(host, out, "fimoDE200", a));
        // Two picks would select a multi-picture screen for other tips, yet the avatar tip still
        // gets AvatarCircleCropActivity.
        assertEquals(AvatarCircleCropActivity.class.getName(), crop(host, out, GalleryStrings.AVATAR_CIRCLE_TIP, a, b));
    }

    /**
     * An image put in the device's gallery shows in the picker; picking nothing opens nothing, and
     * picking it goes through the crop at the chosen ratio into the film's album as a photo.
     */
    @Test
    public void aGalleryImageIsCroppedAndSavedWithTheFilm() throws Exception {
        // The server holds the film's effect pack; the app fetches it as it does for any film.
        for (ApiData.Film film : server.data.films) {
            // Only the entry for FILM gets a pack; other films keep whatever effect the stub data
            // gives them.
            if (!FILM.equals(film.tip)) continue;
            // The same bytes are served by the stub and written to a temp file, because
            // Md5Util.fileMd5 works on a file and the film entry must advertise the pack's md5.
            byte[] zip = effectPack();
            server.data.effectPacks.put(FILM, zip);
            film.effect = new ApiData.Effect();
            // The zip URL points back at the stub server, with the tip as the query parameter.
            film.effect.zipUrl = server.baseUrl() + "fimo-effect/pack?tip=" + FILM;
            File tmp = File.createTempFile("pack", ".zip");
            Files.write(tmp.toPath(), zip);
            film.effect.md5 = Md5Util.fileMd5(tmp);
        }
        // Started after the server data is edited, so the remote data loaded in startApp already
        // includes the effect entry.
        FragmentActivity host = startApp();
        Await.call((scope, c) -> Axis.Companion.getService(DownloadFilmService.class)
                .startDownloadFilm(DownloadOriginType.Click, c));
        // The pack counts as fetched once uiinfo.conf exists in the film's local folder; this is
        // polled for up to 20000 ms.
        assertTrue("the effect pack was not fetched", Await.until(() -> new File(
                FilmZipManager.INSTANCE.localFilmOfDir(FILM), "uiinfo.conf").isFile(), 20000));
        GalleryPickActivity picker = pickerWithPictures(host, FILM, 1);
        RecyclerView grid = picker.findViewById(R.id.rv_gallery_photos);
        // Queried on a worker through Await.onWorker, here and below, both for the empty check and
        // for the saved photo.
        IFilmPhotoRepository repository = Axis.Companion.getService(IFilmPhotoRepository.class);

        // Done with nothing picked: no crop, no photo.
        picker.findViewById(R.id.btn_pick_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Done with no selection must start nothing, keep the picker open and leave the film with
        // no photos.
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertFalse(picker.isFinishing());
        assertTrue(Await.onWorker(() -> repository.queryPhotoByFilmTip(FILM)).isEmpty());

        // Clicking the first cell selects the single seeded picture before done is pressed.
        Await.cell(grid, 0).performClick();
        picker.findViewById(R.id.btn_pick_done).performClick();
        // The intent is kept because its output Uri extra later locates the cropped file.
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        assertNotNull("picking opened no crop", crop);
        // FILM with one pick opens plain CropActivity, unlike fimoTSE50, which opens
        // CropWithEffectActivity.
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());

        // The crop takes the chosen ratio; saving renders the cut with the film into its album.
        CropActivity cropPage = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        GestureCropImageView cropImage = ((CropView) cropPage.findViewById(R.id.crop)).getGestureCropImageView();
        assertTrue("the image never reached the crop",
                Await.until(() -> cropImage.getDrawable() != null, 30000));
        // One second of main-looper time lets the crop view's initial layout and animations settle
        // before the image rect is measured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a pinch whose second finger lifts, a drag with the first moves the image as far as that finger.
        float left = cropImage.getImageRect().left;
        // Pointer index 1 shifted into the action bits marks the second finger for the
        // POINTER_DOWN and POINTER_UP actions.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(cropImage, MotionEvent.ACTION_DOWN, 100, 100);
        touch(cropImage, MotionEvent.ACTION_POINTER_DOWN | second, 100, 100, 200, 200);
        touch(cropImage, MotionEvent.ACTION_MOVE, 150, 100, 250, 200);
        touch(cropImage, MotionEvent.ACTION_POINTER_UP | second, 150, 100, 250, 200);
        touch(cropImage, MotionEvent.ACTION_MOVE, 180, 100);
        // Only the 30 px from 150 to 180 after the lift is expected, within 1 px, so counting the
        // 50 px both fingers moved together, or measuring from the first finger's down point at
        // 100, would fail.
        assertEquals(left + 30, cropImage.getImageRect().left, 1f);
        touch(cropImage, MotionEvent.ACTION_UP, 180, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The film's frame is 3:2 for a square picture; the ratio button turns it to 2:3.
        assertEquals(1.5f, cropImage.getTargetAspectRatio(), 0.01f);
        cropPage.findViewById(R.id.btn_aspect_ratio).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2 / 3f, cropImage.getTargetAspectRatio(), 0.01f);
        cropPage.findViewById(R.id.btn_crop_save).performClick();
        assertTrue("no photo was saved for the film",
                Await.until(() -> !Await.onWorker(() -> repository.queryPhotoByFilmTip(FILM)).isEmpty(), 30000));
        Photo photo = Await.onWorker(() -> repository.queryPhotoByFilmTip(FILM)).get(0);
        // The path comes from the output Uri that the crop intent carried.
        File cropped = new File(crop.intent.<Uri>getParcelableExtra(CropLauncher.EXTRA_OUTPUT_URI).getPath());
        Bitmap out = BitmapFactory.decodeFile(cropped.getPath());
        assertNotNull("no cropped file", out);
        // The saved cut must keep the 2:3 ratio within 0.02; a 400 by 600 result, for example,
        // gives 0.667.
        assertEquals(2 / 3f, out.getWidth() / (float) out.getHeight(), 0.02f);
        // The photo's effect value is read as a file path, and that file must exist.
        assertTrue("no effect file", new File(photo.getEffect()).isFile());
    }

    /** Hands the view a touch of one or two fingers, given as x, y pairs. */
    private static void touch(View view, int action, float... xy) {
        // Coordinates come in x, y pairs, so four values make two pointers and any odd trailing
        // value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0 and 1 match the pointer indexes, so the second finger is the one the
            // index-shifted actions name.
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time equals event time on every event; the remaining arguments are zero meta state
        // and buttons, precision 1 on both axes, and zero device, edge flags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Two pictures picked together for the film go through the multi-photo crop into a photo of the film. */
    @Test
    public void twoPicturesGoThroughTheMultiCropIntoAPhotoOfTheFilm() throws Exception {
        importTwoPictures(FILM, CropMoreActivity.class);
    }

    /** The double-exposure film DE 200 crops its pictures on its own screen into a photo of the film. */
    @Test
    public void aDoubleExposureImportGoesThroughItsCropIntoAPhotoOfTheFilm() throws Exception {
        importTwoPictures("fimoDE200", CropMoreWithEffectActivity.class);
    }

    /**
     * Shared by both two-picture tests; it asserts which screen the picks open and that a photo is
     * saved for the tip.
     */
    private void importTwoPictures(String tip, Class<? extends Activity> screen) throws Exception {
        FragmentActivity host = startApp();
        // The film's effect pack lies on the device as a download leaves it; the app fetches packs only once a process.
        File pack = new File(FilmZipManager.INSTANCE.localFilmOfDir(tip));
        // The fx folder must exist before effect0.ofeffect can be written into it.
        new File(pack, "fx").mkdirs();
        // The files written by hand use the same names and contents as the zip built by
        // effectPack.
        Files.write(new File(pack, "uiinfo.conf").toPath(), UIINFO.getBytes(StandardCharsets.UTF_8));
        Files.write(new File(pack, "fx/effect0.ofeffect").toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        GalleryPickActivity picker = pickerWithPictures(host, tip, 2);
        RecyclerView grid = picker.findViewById(R.id.rv_gallery_photos);
        Await.cell(grid, 0).performClick();
        Await.cell(grid, 1).performClick();
        picker.findViewById(R.id.btn_pick_done).performClick();
        Intent intent = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        Activity crop = Robolectric.buildActivity(screen, intent).setup().get();
        // Both crop views must receive a drawable before the selection buttons are used.
        for (int id : new int[] {R.id.crop0, R.id.crop1}) {
            GestureCropImageView image = ((CropView) crop.findViewById(id)).getGestureCropImageView();
            assertTrue("a picture never reached the crop", Await.until(() -> image.getDrawable() != null, 30000));
        }
        // Choosing the second picture and at once the first again stops the second one's shrinking: it is back at full size.
        View second = crop.findViewById(R.id.select_img2).findViewById(R.id.iv_photo);
        crop.findViewById(R.id.select_img2).performClick();
        crop.findViewById(R.id.select_img1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A tolerance of zero demands exactly full size once the second's worth of animation has
        // run.
        assertEquals(1f, second.getScaleX(), 0f);
        crop.findViewById(R.id.bt_select_done).performClick();
        IFilmPhotoRepository repository = Axis.Companion.getService(IFilmPhotoRepository.class);
        assertTrue("no photo was saved for the film",
                Await.until(() -> !Await.onWorker(() -> repository.queryPhotoByFilmTip(tip)).isEmpty(), 30000));
    }

    /** The app starts with the server's films and its effect renderer, on a device with a gallery. */
    private static FragmentActivity startApp() {
        Application app = RuntimeEnvironment.getApplication();
        // External storage is reported as mounted, and the MediaStore provider is installed,
        // before pickerWithPictures inserts into the media store.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider.install();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InitService init = Axis.Companion.getService(InitService.class);
        // Local data is loaded before remote data, each awaited in turn; the remote load is handed
        // the host activity rather than the application.
        Await.call((scope, c) -> init.initLocalData(app, c));
        Await.call((scope, c) -> init.initRemoteData(host, c));
        // The first screen's camera view starts the effect renderer.
        OFRender.INSTANCE.init(app);
        return host;
    }

    /** A gallery app stores square pictures; the album's import opens the picker for the film, which lists them. */
    private static GalleryPickActivity pickerWithPictures(FragmentActivity host, String tip, int count) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < count; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, "IMG_" + i + ".jpg");
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
            // DATE_ADDED is in seconds, so the milliseconds are divided by 1000.
            values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            Uri image = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = app.getContentResolver().openOutputStream(image)) {
                // Each picture is a 500 by 500 square of seeded noise saved as JPEG at quality 95.
                noise(500, 500).compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
        // A crop callback wrapped around a new FilmAlbumFragment is set together with isCrop, so
        // the picker runs as the album's import does.
        GalleryConfig config = new GalleryConfig.Builder().isCrop(true)
                .crop(new FilmAlbumFragment.WeakWrapperGalleryCropCallback(new FilmAlbumFragment())).build();
        GalleryPicker.getInstance().setConfig(config).launchPicker(host, tip);
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        // Clears the host's started list, so later checks do not see the picker's intent again.
        shadowOf(host).clearNextStartedActivities();
        GalleryPickActivity picker = Robolectric.buildActivity(GalleryPickActivity.class, pick).setup().get();
        RecyclerView grid = picker.findViewById(R.id.rv_gallery_photos);
        assertTrue("the gallery pictures are not listed",
                Await.until(() -> grid.getAdapter().getItemCount() == count, 30000));
        return picker;
    }

    /** An effect pack's config: it names one effect folder for both orientations. */
    private static final String UIINFO = "{\"effectType_2_3\":[{\"OFFileName\":\"fx\"}],"
            + "\"effectType_3_2\":[{\"OFFileName\":\"fx\"}]}";

    /** An effect pack: its config and the effect folder it names. */
    private static byte[] effectPack() throws Exception {
        // The entry names are the same paths importTwoPictures writes by hand.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("uiinfo.conf"));
            zip.write(UIINFO.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("fx/effect0.ofeffect"));
            zip.write("{}".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * Random with seed 1 gives the same pixels on every run; the alpha byte is forced to 0xff, so
     * every pixel is opaque.
     */
    private static Bitmap noise(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) bitmap.setPixel(x, y, 0xff000000 | random.nextInt(0xffffff));
        }
        return bitmap;
    }



    /**
     * Starts a crop for the given picks and returns the class name of the activity it opened.
     */
    private static String crop(FragmentActivity host, File out, String tip, Uri... uris) {
        ArrayList<Uri> list = new ArrayList<>();
        for (Uri u : uris) list.add(u);
        // The last argument is passed as null in every case here.
        CropHelper.INSTANCE.startCrop(host, list, out, tip, null);
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(next);
        // Request code and output Uri are asserted for every call, so the cases differ only in the
        // class name.
        assertEquals(CropLauncher.REQUEST_CODE_CROP, next.requestCode);
        assertEquals(Uri.fromFile(out), next.intent.getParcelableExtra(CropLauncher.EXTRA_OUTPUT_URI));
        return next.intent.getComponent().getClassName();
    }
}
