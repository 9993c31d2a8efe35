/*
 * Uploads a local file as a multipart POST on a worker thread and reports start, progress and the
 * server's reply to the listener, keyed by the file path. The file body is wrapped in
 * ProgressRequestBody, whose forwarding sink counts bytes as OkHttp writes them and feeds
 * notifyProgress. The executed Call is kept in a field so that cancel() can abort it from another
 * thread. As with downloads, the finally block removes the task from the manager and starts the
 * next pending task.
 */
package app.download;

import android.os.Handler;

import app.file.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * url文件上传
 */
public class UploadTask extends DownloadTask {

    public String filePath;
    public String url;
    /**
     * Extra request headers; a null or empty map adds none, and entries with null values are
     * skipped.
     */
    public HashMap<String, String> headers;
    /**
     * Assigned just before execution and null until then.
     */
    public Call call;

    /**
     * 上传任务
     *
     * @param client
     * @param manager
     * @param handler
     * @param filePath
     * @param url
     * @param postToMainThread
     * @param listener
     */
    public UploadTask(OkHttpClient client, DownloadManager manager,
                      Handler handler, String filePath, String url, HashMap<String, String> headers, boolean postToMainThread,
                      DownloadListener listener) {
        // filePath becomes the taskKey, so uploads of one file share a key whatever their url.
        super(client, manager, handler, filePath, postToMainThread, listener);

        this.filePath = filePath;
        this.url = url;
        this.headers = headers;
    }

    /**
     * Cancelling the OkHttp call makes execute or the body write throw an IOException; it reaches
     * the catch block and goes to notifyError if a listener is still set.
     */
    @Override
    public void cancel() {
        if (null != call) {
            call.cancel();
        }
    }

    /**
     * Equal when the filePaths match; a null filePath yields false through the catch.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof UploadTask) {
            try {
                return filePath.equals(((UploadTask) o).filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same dispatch as in DownloadTask: posted when postToMainThread is set and a handler exists,
     * with the listener read when the runnable runs.
     */
    @Override
    public void notifySuccess(final String taskKey, final String message) {
        if (postToMainThread && null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onSuccess(taskKey, message);
                    }
                }
            });
        } else {
            if (null != listener) {
                listener.onSuccess(taskKey, message);
            }
        }
    }

    @Override
    public void notifyError(final String taskKey, final String message) {
        if (postToMainThread && null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onError(taskKey, message);
                    }
                }
            });
        } else {
            if (null != listener) {
                listener.onError(taskKey, message);
            }
        }
    }

    @Override
    public void notifyProgress(final String taskKey, final int percent) {
        if (postToMainThread && null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onProgress(taskKey, percent);
                    }
                }
            });
        } else {
            if (null != listener) {
                listener.onProgress(taskKey, percent);
            }
        }
    }

    @Override
    public void notifyStart(final String taskKey) {
        if (postToMainThread && null != handler) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onStart(taskKey);
                    }
                }
            });
        } else {
            if (null != listener) {
                listener.onStart(taskKey);
            }
        }
    }

    public void upload(String filePath, String url) {
        File file = new File(filePath);
        Response response = null;

        notifyStart(filePath);

        try {
            RequestBody requestBody = null;
            // Streams the file from disk as application/octet-stream; its length is the total that
            // progress is measured against.
            requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            ProgressRequestBody progressRequestBody = new ProgressRequestBody(requestBody, new ProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    // Called on every sink write, not only when the percent changes. Example: a
                    // 24576-byte file written in three 8192-byte chunks gives 33, 66 and 100.
                    int percent = (int) (bytesWritten * 1.0f / contentLength * 100);
                    notifyProgress(filePath, percent);
                }
            });
            // A single form field named upload carries the file's name and the counting body.
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("upload", file.getName(), progressRequestBody)
                    .build();
            Request.Builder requestBuilder = new Request.Builder();
            if (headers != null && headers.size() > 0) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    if (value != null) {
                        requestBuilder.addHeader(key, value);
                    }
                }
            }
            Request request = requestBuilder
                    .url(url)
                    .post(body).build();

            // Stored before execute so that cancel() from another thread can reach the in-flight
            // call.
            call = client.newCall(request);
            response = call.execute();
            if (response != null && response.isSuccessful()) {
                // The success message is the whole response body read as a string.
                notifySuccess(filePath, response.body().string());
            } else {
                // Any non-2xx response reports a fixed failure message.
                notifyError(filePath, "上传失败");
            }
        } catch (Exception e) {
            DebugLog.warn(e.toString());
            e.printStackTrace();
            // 非中断异常才回调失败
            if (!(e instanceof InterruptedException)) {
                notifyError(filePath, e.getMessage());
            }
        } finally {
            try {
                if (null != response && null != response.body()) {
                    response.body().close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after success, error and cancel alike, freeing the running slot before the next
            // task starts.
            manager.removeTask(this);

            // 启动下个任务
            manager.startNextTask();
        }
    }

    @Override
    public void run() {
        upload(filePath, url);
    }

    /**
     * Wraps a RequestBody, passes its length and type through, and counts the bytes as they are
     * written out.
     */
    public static class ProgressRequestBody extends RequestBody {

        public final RequestBody delegate;
        public final ProgressListener listener;
        /**
         * The buffered sink of the latest writeTo.
         */
        public BufferedSink bufferedSink;

        public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
            this.delegate = delegate;
            this.listener = listener;
        }

        public static ProgressListener getListener(ProgressRequestBody body) {
            return body.listener;
        }

        /**
         * Bytes are counted below the buffer, so progress advances when the buffer emits data, not
         * when the delegate writes it.
         */
        private Sink sink(Sink sink) {
            return new ForwardingSink(sink) {
                // The counters live in the ForwardingSink, which each writeTo creates anew.
                public long totalWritten = 0;
                public long totalLength = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    // The length is fetched on the first write; while it is zero it is fetched
                    // again on each write.
                    if (totalLength == 0) {
                        totalLength = contentLength();
                    }
                    totalWritten += byteCount;
                    // done is true once the running total equals the length, that is on the last
                    // write of a full body.
                    ProgressRequestBody.getListener(ProgressRequestBody.this).onProgress(totalWritten, totalLength, totalWritten == totalLength);
                }
            };
        }

        /**
         * Passing the delegate's length through lets MultipartBody compute its own length, and the
         * counted bytes match it.
         */
        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Each writeTo, such as a retry's, wraps the sink it is given, with fresh totals.
            bufferedSink = Okio.buffer(sink(sink));
            delegate.writeTo(bufferedSink);
            // The flush pushes bytes still held in the buffer through the counting sink; without
            // it the last bytes, and the final progress report, could remain unwritten when
            // writeTo returns.
            bufferedSink.flush();
        }
    }

    /**
     * bytesWritten is cumulative within one writeTo and contentLength is the wrapped body's
     * length.
     */
    public interface ProgressListener {
        public void onProgress(long bytesWritten, long contentLength, boolean done);
    }
}
