package gallery.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import com.pririvia.camera.gallery.R;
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
import java.io.File;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 8: importing from the gallery opens the picker for a film, and the picks go to the crop
 * screen that the film's tip chooses.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryPickerTest {

    @After
    public void reset() {
        GalleryPicker.getInstance().reset();
        CropLauncher.getInstance().reset();
    }

    @Test
    public void pickerOpensForAFilmAndCloses() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GalleryConfig config = new GalleryConfig.Builder().isCrop(true).build();
        GalleryPicker.getInstance().setConfig(config).launchPicker(host, "fimoTSE50");
        shadowOf(Looper.getMainLooper()).idle();

        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(GalleryPickActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("fimoTSE50", intent.getStringExtra(GalleryPicker.EXTRA_TIP));

        GalleryPickActivity picker = Robolectric.buildActivity(GalleryPickActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!picker.isFinishing());
        picker.findViewById(R.id.btn_pick_close).performClick();
        assertTrue(picker.isFinishing());
    }

    /** No config, no picker. */
    @Test
    public void pickerNeedsAConfig() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GalleryPicker.getInstance().reset();
        GalleryPicker.getInstance().launchPicker(host, "fimoTSE50");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** The tip and the number of picks choose the crop screen; the avatar tip wins over several picks. */
    @Test
    public void cropScreenFollowsTipAndPickCount() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File out = new File(host.getCacheDir(), "crop_out.jpg");
        Uri a = Uri.fromFile(new File(host.getCacheDir(), "a.jpg"));
        Uri b = Uri.fromFile(new File(host.getCacheDir(), "b.jpg"));

        assertEquals(CropWithEffectActivity.class.getName(), crop(host, out, "fimoTSE50", a));
        assertEquals(CropPreviewActivity.class.getName(), crop(host, out, "preview", a));
        assertEquals(CropActivity.class.getName(), crop(host, out, "fimoUnknown", a));
        assertEquals(CropMoreActivity.class.getName(), crop(host, out, "fimoTSE50", a, b));
        assertEquals(CropMoreWithEffectActivity.class.getName(), crop(host, out, "fimoDE200", a));
        assertEquals(AvatarCircleCropActivity.class.getName(), crop(host, out, GalleryStrings.AVATAR_CIRCLE_TIP, a, b));
    }

    private static String crop(FragmentActivity host, File out, String tip, Uri... uris) {
        ArrayList<Uri> list = new ArrayList<>();
        for (Uri u : uris) list.add(u);
        CropHelper.INSTANCE.startCrop(host, list, out, tip, null);
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(next);
        assertEquals(CropLauncher.REQUEST_CODE_CROP, next.requestCode);
        assertEquals(Uri.fromFile(out), next.intent.getParcelableExtra(CropLauncher.EXTRA_OUTPUT_URI));
        return next.intent.getComponent().getClassName();
    }
}
