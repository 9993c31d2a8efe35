/*
 * Checks that DownloadManager keeps a download that is cancelled and then added again before the
 * cancelled worker has run. The test takes over both executors. Enqueue steps run at once, while
 * download workers are held in a list and run by hand in order. So the first, cancelled worker
 * finishes while the second task is already registered under the same url. The listener records
 * only end events, so a single success for the saved path shows that the cancelled task reported
 * nothing and the new one wrote the whole pack.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import com.pririvia.camera.StubServerTest;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import okhttp3.OkHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A download that is cancelled and added again before its worker ends runs again to its end. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest extends StubServerTest {

    @Test
    public void aCancelledDownloadAddedAgainEnds() throws Exception {
        // A 64 KiB pack of zeros that the stub server serves under the tip in the url below; its
        // size is checked at the end.
        server.data.effectPacks.put("fimoTSE50", new byte[64 * 1024]);
        String url = server.baseUrl() + "fimo-effect/pack?tip=fimoTSE50";
        // The temp file only supplies a unique path; the download writes to that path plus .zip.
        File saved = new File(File.createTempFile("pack", "").getPath() + ".zip");
        DownloadManager manager = new DownloadManager(new Handler(Looper.getMainLooper()));
        // The workers wait until the test runs them, so the cancelled one is still going when the url comes back.
        List<Runnable> workers = new ArrayList<>();
        // Enqueue steps run on the calling thread, so addTask and cancelTask have finished their
        // bookkeeping before the next line.
        manager.enqueueExecutor = Runnable::run;
        // Workers are collected, not started; a size of 2 below means each addTask handed over one
        // worker.
        manager.downloadExecutor = workers::add;
        List<String> ends = new ArrayList<>();
        DownloadListener listener = new DownloadListener() {
            public void onSuccess(String taskKey, String result) { ends.add("success " + result); }
            public void onError(String taskKey, String result) { ends.add("error " + result); }
            public void onProgress(String taskKey, int percent) { }
            public void onStart(String taskKey) { }
        };
        OkHttpClient client = new OkHttpClient();

        manager.addTask(new FileDownloadTask(client, manager, null, saved.getPath(), url, false, listener));
        manager.cancelTask(url);
        manager.addTask(new FileDownloadTask(client, manager, null, saved.getPath(), url, false, listener));
        assertEquals(2, workers.size());
        // Runs the cancelled worker first, while the url already belongs to the second task, which
        // must still be registered afterwards.
        workers.get(0).run();
        assertTrue("the cancelled worker dropped the new download", manager.containsTask(url));
        workers.get(1).run();

        // Exactly one end event: the second task's success with the saved path, and no error from
        // the cancelled one.
        assertEquals(List.of("success " + saved.getPath()), ends);
        // All 65536 bytes of the pack reached the file.
        assertEquals(64 * 1024, saved.length());
    }
}
