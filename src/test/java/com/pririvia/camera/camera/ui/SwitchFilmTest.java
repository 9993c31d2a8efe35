package com.pririvia.camera.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import apiserver.ApiServer;
import app.camera.util.RxBus;
import com.pririvia.camera.camera.api.CameraService;
import com.pririvia.camera.camera.model.CameraViewModel;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.data.api.bean.FilmPhotoBean;
import com.pririvia.camera.data.db.AppDataBase;
import com.pririvia.camera.data.db.dao.FilmDao;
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
 * Job 4: on the camera screen a film chosen elsewhere (store, film detail) is put in use: a bought
 * film becomes the current one and goes to the top of the film box order, a film not bought is put
 * in use as a trial.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchFilmTest {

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
    public void aChosenFilmIsPutInUseBoughtOrOnTrial() throws Exception {
        Film current = film(2, "fimoDE200", true, 999);
        current.setUse(true);
        Film other = film(1, "fimoCenturia100", true, 998);
        Film notBought = film(3, "fimoTSE50", false, 0);
        FilmDao dao = AppDataBase.getInstance().getFilmDao();
        onWorker(() -> dao.insertOrReplace(Arrays.asList(current, other, notBought)));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Axis.Companion.getService(CameraService.class).toCamera(host, "fimoDE200", null, false, false);
        CameraActivity activity =
                Robolectric.buildActivity(CameraActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        CameraViewModel model = new ViewModelProvider(activity).get(CameraViewModel.class);
        await(() -> currentTip(model).equals("fimoDE200"), 20000);

        RxBus.getInstance().post("STORE_KEY_USE_FILM", "fimoCenturia100");
        await(() -> currentTip(model).equals("fimoCenturia100"), 10000);
        Film inUse = onWorker(dao::queryUseFilm);
        assertEquals("fimoCenturia100", inUse.getTip());
        assertEquals("fimoCenturia100", onWorker(dao::queryLatestFilms).get(0).getTip());
        assertFalse(onWorker(() -> dao.queryByTip("fimoDE200")).isUse());

        RxBus.getInstance().post("STORE_KEY_USE_FILM", "fimoTSE50");
        await(() -> currentTip(model).equals("fimoTSE50"), 10000);
        Film tried = onWorker(() -> dao.queryByTip("fimoTSE50"));
        assertTrue(tried.isUse());
        assertTrue(tried.isTry());
        assertFalse(tried.isBuy());
    }

    private static String currentTip(CameraViewModel model) {
        FilmPhotoBean bean = model.getFilmPhotoData().getValue();
        return bean == null || bean.getFilm() == null ? "" : bean.getFilm().getTip();
    }

    private static Film film(int id, String tip, boolean bought, int order) {
        Film film = new Film(id, tip, "");
        film.setName(tip);
        film.setBuy(bought);
        film.setOrder(order);
        return film;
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
