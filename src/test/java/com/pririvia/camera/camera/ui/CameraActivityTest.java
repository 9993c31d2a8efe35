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
import androidx.lifecycle.ViewModelProvider;
import apiserver.ApiServer;
import app.device.AppPreferences;
import app.result.OFPictureResult;
import com.pririvia.camera.camera.R;
import com.pririvia.camera.camera.api.CameraService;
import com.pririvia.camera.camera.model.CameraViewModel;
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
 * Job 2: the camera screen opens on the film in use and a picture from the camera becomes a shot
 * with that film. The camera device is not there: the picture is an input image handed to the
 * picture callback that the camera fragment registers on its camera view.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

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
    public void aPictureIsTakenWithTheFilmInUse() throws Exception {
        Film inUse = new Film(2, "fimoDE200", "");
        inUse.setName("DE 200");
        inUse.setUse(true);
        inUse.setOrder(999);
        onWorker(() -> AppDataBase.getInstance().getFilmDao().insertOrReplace(Arrays.asList(inUse)));
        AppPreferences.instance.setFilmTrialRecord("");

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Axis.Companion.getService(CameraService.class).toCamera(host, "fimoDE200", null, false, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();

        CameraViewModel model = new ViewModelProvider(activity).get(CameraViewModel.class);
        await(() -> model.getFilmPhotoData().getValue() != null, 20000);
        assertEquals("fimoDE200", model.getFilmPhotoData().getValue().getFilm().getTip());

        // The film box takes the result of the shot, as when its shutter asks the camera for a picture.
        CameraFragment camera = activity.getCameraFragment();
        FilmBoxFragment filmBox =
                (FilmBoxFragment) activity.getSupportFragmentManager().findFragmentByTag("film_fragment");
        assertNotNull(camera);
        assertNotNull(filmBox);
        camera.setResultListener(filmBox);

        Bitmap input = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        input.eraseColor(Color.rgb(200, 120, 40));
        CameraView cameraView = camera.requireView().findViewById(R.id.cameraView);
        cameraView.getListener().onPictureTaken(new OFPictureResult(input, null, 300, 400, 0f));

        // The picture is saved, handed to the film box and rendered with the film, which counts the
        // shot against the film's trial (the film box drops a result whose file is missing).
        await(() -> AppPreferences.instance.getFilmTrialRecord().contains("fimoDE200"), 20000);
        assertTrue(AppPreferences.instance.getFilmTrialRecord().contains("\"fimoDE200\":1"));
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
