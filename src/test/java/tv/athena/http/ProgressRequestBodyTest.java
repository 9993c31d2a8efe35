/*
 * Checks both progress-reporting body wrappers: ProgressRequestBody in this package and the one
 * nested in UploadTask. Each is written once to a Buffer that is thrown away, then to a fresh
 * Buffer whose bytes must equal LOG. The last progress report must be the full length, or a
 * finished flag.
 */
package tv.athena.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.download.UploadTask;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import org.junit.Test;

/**
 * An upload's body written a second time, as OkHttp does on a retry or a 307 redirect, goes whole
 * to the new request, and its progress is counted afresh.
 */
public class ProgressRequestBodyTest {

    private static final byte[] LOG = "a zipped log file".getBytes(StandardCharsets.UTF_8);

    /**
     * Each wrapper gets its own body built from the same bytes.
     */
    private static RequestBody log() {
        return RequestBody.create(LOG, MediaType.get("application/zip"));
    }

    @Test
    public void aSecondWriteGoesToTheNewRequest() throws Exception {
        List<Long> written = new ArrayList<>();
        ProgressRequestBody body = new ProgressRequestBody(log(), (total, current) -> written.add(current));
        body.writeTo(new Buffer());
        Buffer retry = new Buffer();
        body.writeTo(retry);
        assertArrayEquals(LOG, retry.readByteArray());
        // A count that carried over from the first write would end at twice LOG.length instead of
        // LOG.length.
        assertEquals(Long.valueOf(LOG.length), written.get(written.size() - 1));

        List<Boolean> done = new ArrayList<>();
        UploadTask.ProgressRequestBody upload = new UploadTask.ProgressRequestBody(log(), (bytes, length, finished) -> done.add(finished));
        upload.writeTo(new Buffer());
        retry = new Buffer();
        upload.writeTo(retry);
        assertArrayEquals(LOG, retry.readByteArray());
        assertEquals(true, done.get(done.size() - 1));
    }
}
