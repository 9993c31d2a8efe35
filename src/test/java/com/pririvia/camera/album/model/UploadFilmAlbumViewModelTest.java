package com.pririvia.camera.album.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelProvider;
import apiserver.ApiServer;
import com.pririvia.camera.Await;
import com.pririvia.camera.StubServerTest;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A work chosen for upload is put into the OSS bucket with the temporary token that the
 * API server hands out, and the app gets the object's public address back.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadFilmAlbumViewModelTest extends StubServerTest {

    @Test
    public void uploadPutsTheWorkIntoTheBucket() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File work = new File(host.getCacheDir(), "work.jpg");
        byte[] content = "a film photo".getBytes(StandardCharsets.UTF_8);
        Files.write(work.toPath(), content);

        // The bucket already holds the server's own pictures.
        Set<String> stored = new HashSet<>(server.data.objects.keySet());
        String url = upload(host, work);
        assertNotNull("the upload never finished", url);
        Map<String, byte[]> added = new HashMap<>(server.data.objects);
        added.keySet().removeAll(stored);
        assertEquals(1, added.size());
        Map.Entry<String, byte[]> object = added.entrySet().iterator().next();
        assertTrue(object.getKey(), object.getKey().endsWith(".jpg"));
        assertArrayEquals(content, object.getValue());
        assertTrue(url, url.endsWith("/" + object.getKey()));
        assertTrue(url, url.startsWith(server.baseUrl()));
    }

    /** With the server out of reach, the upload still ends: the caller gets the empty url of a failure. */
    @Test
    public void aFailedUploadEndsWithAnEmptyUrl() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File work = new File(host.getCacheDir(), "work.jpg");
        Files.write(work.toPath(), "a film photo".getBytes(StandardCharsets.UTF_8));
        int port = URI.create(server.baseUrl()).getPort();
        server.stop();
        try {
            assertEquals("", upload(host, work));
        } finally {
            server = ApiServer.start(port);
        }
    }

    /** Uploads the work through the view model as the upload page does; the url it reports, or null after 20 s. */
    private static String upload(FragmentActivity host, File work) throws InterruptedException {
        UploadFilmAlbumViewModel model = new ViewModelProvider(host).get(UploadFilmAlbumViewModel.class);
        String[] url = new String[1];
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(host), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, (scope, cont) -> model.uploadImageFile(work.getPath(), host, u -> {
                    url[0] = u;
                    return Unit.INSTANCE;
                }, cont));
        Await.until(() -> url[0] != null, 20000);
        return url[0];
    }
}
