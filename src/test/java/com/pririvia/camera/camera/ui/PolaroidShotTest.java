package com.pririvia.camera.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import androidx.fragment.app.FragmentActivity;
import apiserver.ApiServer;
import com.pririvia.camera.camera.R;
import com.pririvia.camera.camera.api.CameraService;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.data.api.bean.IFilmPhotoRepository;
import com.pririvia.camera.data.api.bean.Photo;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import tv.athena.core.axis.Axis;

/**
 * Job 3: the instant camera's shutter takes a picture with the polaroid film; the photo is the
 * camera's picture inside the instant frame, and the album's repository lists it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraDevice.class)
public class PolaroidShotTest {

    private static ApiServer server;

    @BeforeClass
    public static void startApiServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty(ApiServer.URL_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopApiServer() {
        System.clearProperty(ApiServer.URL_PROPERTY);
        server.stop();
    }

    @Test
    public void theShutterSavesAnInstantPrint() throws Exception {
        Film inUse = CameraShotTest.installFilm(6, "fimoPolaroid01");
        CameraDevice.install();
        CameraDevice.input = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Axis.Companion.getService(CameraService.class).toPolaroid(host, inUse.getTip(), null, false, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        PolaroidActivity activity = Robolectric.buildActivity(PolaroidActivity.class, intent).setup().get();
        PolaroidFragment polaroid =
                (PolaroidFragment) activity.getSupportFragmentManager().findFragmentByTag("camera_fragment");
        assertTrue(CameraShotTest.until(() -> polaroid.getCameraViewModel().getFilmPhotoData().getValue() != null, 20000));

        polaroid.requireView().findViewById(R.id.ivTakePic).performClick();

        IFilmPhotoRepository photos = Axis.Companion.getService(IFilmPhotoRepository.class);
        assertTrue(CameraShotTest.until(() -> !CameraShotTest.listed(photos, inUse.getTip()).isEmpty(), 30000));
        assertEquals(1, CameraDevice.shots);
        Photo photo = CameraShotTest.listed(photos, inUse.getTip()).get(0);
        Bitmap print = BitmapFactory.decodeFile(photo.getEffect());
        assertNotNull(photo.getEffect(), print);
        // The camera's picture sits in the instant frame, which adds 556 and 1066 parts in 2250 of
        // the picture's width across and down (the renderer stand-in draws no pixels).
        float pictureWidth = print.getWidth() / (1f + 556f / 2250f);
        assertEquals(CameraDevice.input.getHeight(), print.getHeight() - 1066f / 2250f * pictureWidth, 2f);
    }
}
