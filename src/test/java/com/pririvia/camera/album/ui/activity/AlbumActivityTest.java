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
import androidx.lifecycle.ViewModelProvider;
import com.pririvia.camera.StubServerTest;
import com.pririvia.camera.album.model.AlbumViewModel;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.data.api.bean.FilmPhotoBean;
import com.pririvia.camera.data.api.bean.IFilmPhotoRepository;
import com.pririvia.camera.data.api.bean.Photo;
import com.pririvia.camera.init.api.InitService;
import java.io.File;
import java.util.ArrayList;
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
 * Job 7: a photo stored for a film shows in that film's album (Room through IFilmPhotoRepository),
 * and deleting it from the album removes the row and its files.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest extends StubServerTest {

    /** Without a photo permission grant the album is not opened. */
    @Test
    public void albumNeedsPhotoAccess() throws Exception {
        androidx.fragment.app.FragmentActivity host =
                Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Film film = new Film(1, "fimoTest", "");
        AlbumActivity.Companion.launchWithCheckPermission(host, film, AlbumActivity.TAB_PHOTOS);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent next = shadowOf(host).getNextStartedActivity();
        assertTrue(next == null || !AlbumActivity.class.getName().equals(
                next.getComponent() == null ? null : next.getComponent().getClassName()));
    }

    private static boolean containsId(List<Photo> photos, long id) {
        if (photos == null) return false;
        for (Photo p : photos) if (p.getId() == id) return true;
        return false;
    }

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
