package com.pririvia.camera.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import apiserver.ApiServer;
import app.device.AppPreferences;
import app.result.OFPictureResult;
import com.pririvia.camera.camera.R;
import com.pririvia.camera.camera.api.CameraService;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.data.db.AppDataBase;
import com.yy.android.ofcamerarender.ofcamera.widget.CameraView;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import tv.athena.core.axis.Axis;

/**
 * Job 3: the instant camera opens on a polaroid film and a picture from the camera becomes an
 * instant shot. The camera device is not there: the picture is an input image handed to the
 * picture callback that the polaroid fragment registers on its camera view.
 */
@RunWith(RobolectricTestRunner.class)
public class PolaroidActivityTest {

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
    public void anInstantPictureIsTakenWithThePolaroidFilm() throws Exception {
        Film inUse = new Film(6, "fimoPolaroid01", "");
        inUse.setName("Polaroid");
        inUse.setUse(true);
        inUse.setOrder(999);
        onWorker(() -> AppDataBase.getInstance().getFilmDao().insertOrReplace(Arrays.asList(inUse)));
        AppPreferences.instance.setFilmTrialRecord("");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Axis.Companion.getService(CameraService.class).toPolaroid(host, "fimoPolaroid01", null, false, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PolaroidActivity.class.getName(), intent.getComponent().getClassName());
        PolaroidActivity activity = Robolectric.buildActivity(PolaroidActivity.class, intent).setup().get();

        PolaroidFragment polaroid =
                (PolaroidFragment) activity.getSupportFragmentManager().findFragmentByTag("camera_fragment");
        assertNotNull(polaroid);
        await(() -> polaroid.getCameraViewModel() != null
                && polaroid.getCameraViewModel().getFilmPhotoData().getValue() != null, 20000);
        assertEquals("fimoPolaroid01",
                polaroid.getCameraViewModel().getFilmPhotoData().getValue().getFilm().getTip());

        // The fragment registered its own result handler when it was attached.
        Bitmap input = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        input.eraseColor(Color.rgb(40, 120, 200));
        CameraView cameraView = polaroid.requireView().findViewById(R.id.cameraView);
        cameraView.getListener().onPictureTaken(new OFPictureResult(input, null, 400, 400, 0f));

        // The picture is saved and rendered as an instant print, which counts one of the film's
        // three trial shots; the gallery animation is over afterwards.
        await(() -> AppPreferences.instance.getFilmTrialRecord().contains("fimoPolaroid01"), 20000);
        assertTrue(AppPreferences.instance.getFilmTrialRecord().contains("\"fimoPolaroid01\":1"));
        await(() -> !polaroid.getGalleryAnimating(), 5000);
        assertFalse(activity.isFinishing());
    }

    private static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Room refuses the main thread. */
    private static <T> T onWorker(Callable<T> call) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(call).get();
        } finally {
            worker.shutdown();
        }
    }
}
