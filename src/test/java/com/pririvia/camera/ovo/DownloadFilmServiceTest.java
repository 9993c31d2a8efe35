/*
 * Checks that film effect packs are downloaded, checked against their md5 and unpacked into each
 * film's folder. Each test starts its own ApiServer on a free port and publishes its URL through a
 * system property. Packs are built in memory as zips, stored in the server's effectPacks map under
 * the film tip, and described by an Effect holding the pack URL and md5. The first test drives the
 * whole flow through InitService and DownloadFilmService. The others call
 * FilmZipManager.downloadAndUnZip directly, with a Listener that records each callback in order,
 * to check the failure paths.
 */
package com.pririvia.camera.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import androidx.fragment.app.FragmentActivity;
import apiserver.ApiData;
import apiserver.ApiServer;
import app.file.Md5Util;
import com.google.gson.Gson;
import com.pririvia.camera.Await;
import com.pririvia.camera.data.api.FilmDownloadZipListener;
import com.pririvia.camera.data.api.FilmZipManager;
import com.pririvia.camera.data.api.bean.Film;
import com.pririvia.camera.init.api.InitService;
import com.pririvia.camera.netcenter.api.FilmUtilsKt;
import com.pririvia.camera.netcenter.api.bean.FilmInfoRspItem;
import com.pririvia.camera.ovo.api.DownloadFilmService;
import com.pririvia.camera.ovo.api.DownloadOriginType;
import com.pririvia.camera.ovo.api.DownloadType;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import kotlin.Unit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tv.athena.core.axis.Axis;

/**
 * Film effect packs are downloaded from the server and unpacked into each film's folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFilmServiceTest {

    /**
     * Set up and torn down around every test, so packs registered by one test never reach another.
     */
    private ApiServer server;

    @Before
    public void startApiServer() throws Exception {
        // Port 0 lets the system pick a free port, and baseUrl reports the one it chose.
        server = ApiServer.start(0);
        // Published before any test body runs, so the code under test can be pointed at this
        // server's URL.
        System.setProperty(ApiServer.URL_PROPERTY, server.baseUrl());
    }

    @After
    public void stopApiServer() {
        // Cleared before the server stops, so no later run sees a URL for a stopped server.
        System.clearProperty(ApiServer.URL_PROPERTY);
        server.stop();
    }

    /** A pack as the server sends it: a zip holding the film's uiinfo.conf. */
    private byte[] pack(String tip) throws Exception {
        // For tip "fimoA" the zip holds a single entry, uiinfo.conf, whose content is
        // {"film":"fimoA"}.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("uiinfo.conf"));
            zip.write(("{\"film\":\"" + tip + "\"}").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // The bytes are read only after try-with-resources has closed the ZipOutputStream, because
        // closing is what finishes the archive.
        return bytes.toByteArray();
    }

    /**
     * Md5Util.fileMd5 takes a File, so the bytes are first written to a temp file.
     */
    private String md5(byte[] data) throws Exception {
        File file = File.createTempFile("pack", ".zip");
        Files.write(file.toPath(), data);
        return Md5Util.fileMd5(file);
    }

    /**
     * The md5 passed in may differ from the real bytes or be null, which lets tests serve bad
     * checksums. For tip "fimoBadMd5" the URL is baseUrl + "fimo-effect/pack?tip=fimoBadMd5".
     */
    private ApiData.Effect servePack(String tip, byte[] zip, String md5) {
        server.data.effectPacks.put(tip, zip);
        ApiData.Effect effect = new ApiData.Effect();
        effect.zipUrl = server.baseUrl() + "fimo-effect/pack?tip=" + tip;
        effect.md5 = md5;
        return effect;
    }

    @Test
    public void downloadsEveryFilmPackAndReportsDone() throws Exception {
        // Every film the server lists gets a valid pack with a matching md5.
        for (ApiData.Film film : server.data.films) {
            byte[] zip = pack(film.tip);
            film.effect = servePack(film.tip, zip, md5(zip));
        }
        Application app = RuntimeEnvironment.getApplication();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InitService init = Axis.Companion.getService(InitService.class);
        // Both init steps are awaited one after the other, so the films are in place before the
        // download starts.
        Await.call((scope, c) -> init.initLocalData(app, c));
        // The remote data puts the server's films in the database.
        Await.call((scope, c) -> init.initRemoteData(activity, c));

        DownloadFilmService service = Axis.Companion.getService(DownloadFilmService.class);
        assertNotNull(service);
        // A thread-safe list, because the callback can add values while the test polls the list.
        List<Integer> progress = new CopyOnWriteArrayList<>();
        service.setRefreshProgressCallBack(p -> {
            progress.add(p);
            // The callback is a Kotlin function type, so it must return Unit.
            return Unit.INSTANCE;
        });
        // Before anything has been downloaded, the status asks for a download.
        assertEquals(DownloadType.NEED_DOWNLOAD, Await.call((scope, c) -> service.getDownloadStatus(c)));
        Await.call((scope, c) -> service.startDownloadFilm(DownloadOriginType.Click, c));

        // Waits up to 20000 ms for a report of 100. On failure the message shows every value
        // reported.
        assertTrue("progress " + progress, Await.until(() -> progress.contains(100), 20000));
        for (ApiData.Film film : server.data.films) {
            // Each film's folder must hold the unpacked uiinfo.conf.
            File conf = new File(FilmZipManager.INSTANCE.localFilmOfDir(film.tip), "uiinfo.conf");
            assertTrue(conf.getPath(), conf.isFile());
        }
        assertEquals(100, service.getCurrentProgress());
        assertEquals(DownloadType.HAD_DONE, Await.call((scope, c) -> service.getDownloadStatus(c)));
    }

    @Test
    public void aPackThatFailsItsChecksIsNotKept() throws Exception {
        // Wrong md5: the download fails and leaves no film folder.
        byte[] zip = pack("fimoBadMd5");
        // "0123" is too short to be an MD5 hex digest, so the check can never pass.
        Film badMd5 = film("fimoBadMd5", servePack("fimoBadMd5", zip, "0123"));
        Listener listener = new Listener();
        FilmZipManager.INSTANCE.downloadAndUnZip(badMd5, listener);
        assertTrue(Await.until(() -> !listener.events.isEmpty(), 10000));
        // Only the first event is checked, and its reason must start with "md5".
        assertTrue(listener.events.toString(), listener.events.get(0).startsWith("downloadFail md5"));
        assertFalse(new File(FilmZipManager.INSTANCE.localFilmOfDir(badMd5)).exists());

        // A pack that is no zip: downloaded, then the unzip fails and the folder goes.
        byte[] notZip = "not a zip".getBytes(StandardCharsets.UTF_8);
        // The md5 matches the bytes, so the download passes and only the unzip can fail.
        Film broken = film("fimoBroken", servePack("fimoBroken", notZip, md5(notZip)));
        Listener second = new Listener();
        FilmZipManager.INSTANCE.downloadAndUnZip(broken, second);
        // Waits until both the download event and the unzip event have arrived.
        assertTrue(Await.until(() -> second.events.size() >= 2, 10000));
        assertEquals("downloadSuccess", second.events.get(0));
        assertTrue(second.events.toString(), second.events.get(1).startsWith("unzipFail"));
        assertFalse(FilmZipManager.INSTANCE.localFilmOfDirCheck(broken));
        assertFalse(new File(FilmZipManager.INSTANCE.localFilmOfDir(broken)).exists());

        // A server without the pack: the download fails.
        Film missing = film("fimoMissing", servePack("fimoMissing", zip, md5(zip)));
        // The Effect still points at the pack URL, but the server no longer holds any bytes for
        // it.
        server.data.effectPacks.remove("fimoMissing");
        Listener third = new Listener();
        FilmZipManager.INSTANCE.downloadAndUnZip(missing, third);
        assertTrue(Await.until(() -> !third.events.isEmpty(), 10000));
        // The reason must match exactly.
        assertEquals("downloadFail download Failed", third.events.get(0));
    }

    @Test
    public void aPackWithoutMd5IsKept() throws Exception {
        // The server sends no md5 for the pack: the fresh download is taken as it is.
        byte[] zip = pack("fimoNoMd5");
        // A null md5.
        Film noMd5 = film("fimoNoMd5", servePack("fimoNoMd5", zip, null));
        Listener listener = new Listener();
        FilmZipManager.INSTANCE.downloadAndUnZip(noMd5, listener);
        // The result of the wait is ignored: on a timeout the list is shorter, and the assertion
        // below fails.
        Await.until(() -> listener.events.size() >= 2, 10000);
        assertEquals("[downloadSuccess, unzipSuccess]", listener.events.toString());
        assertTrue(FilmZipManager.INSTANCE.localFilmOfDirCheck(noMd5));
    }

    /** A film as the app makes it from the server's item, with the given effect pack. */
    private static Film film(String tip, ApiData.Effect effect) {
        // Gson reads the single-quoted strings and unquoted keys. A null md5 is left out of the
        // effect JSON, because Gson skips null fields by default.
        Gson gson = new Gson();
        String json = "{tip:'" + tip + "',name:'" + tip + "',status:1,effect:" + gson.toJson(effect) + "}";
        // The result is built the same way as a film from a server item, with null as the second
        // argument.
        return FilmUtilsKt.createFilmFromRspDto(gson.fromJson(json, FilmInfoRspItem.class), null);
    }

    /**
     * Records each callback as a string in arrival order. Progress reports are ignored.
     */
    private static final class Listener implements FilmDownloadZipListener {
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onDownloadProgress(Film film, int progress) {
        }

        @Override
        public void onDownloadFail(Film film, String reason) {
            events.add("downloadFail " + reason);
        }

        @Override
        public void onDownloadSuccess(Film film) {
            events.add("downloadSuccess");
        }

        @Override
        public void onUnZipFail(Film film, String reason) {
            events.add("unzipFail " + reason);
        }

        @Override
        public void onUnZipSuccess(Film film) {
            events.add("unzipSuccess");
        }
    }
}
