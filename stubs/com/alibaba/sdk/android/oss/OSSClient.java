// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which is not served: puts a local file by HTTP PUT to
// <endpoint>/<bucket>/<objectKey> (path style, so that any HTTP server given as the endpoint, such as
// the API stand-in server, can take it), sending the STS token as x-oss-security-token.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * Unlike the real OSSClient, which signs every request with an Authorization header computed from
 * the credentials, this stub sends no signature, only the STS security token.
 */
public class OSSClient implements OSS {
    private final String endpoint;
    private final OSSStsTokenCredentialProvider credentialProvider;
    private final ClientConfiguration conf;
    private final OkHttpClient httpClient;
    private final ExecutorService executor;

    /**
     * The real OSSClient takes any OSSCredentialProvider here; this stub requires the STS token
     * provider.
     */
    public OSSClient(Context context, String endpoint, OSSStsTokenCredentialProvider credentialProvider,
                     ClientConfiguration conf) {
        String base = endpoint.contains("://") ? endpoint : "http://" + endpoint;
        this.endpoint = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        this.credentialProvider = credentialProvider;
        this.conf = conf;
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(conf.getConnectionTimeout(), TimeUnit.MILLISECONDS)
                .readTimeout(conf.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .writeTimeout(conf.getSocketTimeout(), TimeUnit.MILLISECONDS)
                .build();
        this.executor = Executors.newFixedThreadPool(Math.max(1, conf.getMaxConcurrentRequest()));
    }

    @Override
    public OSSAsyncTask<PutObjectResult> asyncPutObject(final PutObjectRequest request,
            final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        final OSSAsyncTask<PutObjectResult> task = new OSSAsyncTask<>();
        executor.execute(() -> putObject(request, callback, task));
        return task;
    }

    private void putObject(PutObjectRequest request, OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback,
                           OSSAsyncTask<PutObjectResult> task) {
        File file = new File(request.getUploadFilePath());
        if (!file.isFile()) {
            callback.onFailure(request, new ClientException("file not found: " + file, null), null);
            return;
        }
        Request.Builder builder = new Request.Builder()
                .url(endpoint + "/" + request.getBucketName() + "/" + request.getObjectKey())
                .put(new FileBody(file, request));
        if (request.getMetadata() != null && request.getMetadata().getCacheControl() != null) {
            builder.header("Cache-Control", request.getMetadata().getCacheControl());
        }
        if (credentialProvider.getSecurityToken() != null) {
            builder.header("x-oss-security-token", credentialProvider.getSecurityToken());
        }
        Request httpRequest = builder.build();
        for (int attempt = 0; ; attempt++) {
            if (task.isCanceled()) {
                callback.onFailure(request, new ClientException("upload canceled", null), null);
                return;
            }
            Call call = httpClient.newCall(httpRequest);
            task.bind(call);
            try (Response response = call.execute()) {
                if (response.isSuccessful()) {
                    callback.onSuccess(request, new PutObjectResult(response.code(), response.header("ETag")));
                } else {
                    // The real SDK reads the error response body into the exception's OSS error
                    // code and request ID; here only the HTTP status and reason phrase are kept.
                    callback.onFailure(request, null, new ServiceException(response.code(), response.message()));
                }
                return;
            } catch (IOException e) {
                if (task.isCanceled() || attempt >= conf.getMaxErrorRetry()) {
                    callback.onFailure(request, new ClientException(e.getMessage(), e), null);
                    return;
                }
            }
        }
    }

    /** The file as the request body, reporting the bytes written to the request's progress callback. */
    private static final class FileBody extends RequestBody {
        private final File file;
        private final PutObjectRequest request;

        FileBody(File file, PutObjectRequest request) {
            this.file = file;
            this.request = request;
        }

        @Override
        public MediaType contentType() {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            return MediaType.parse(type != null ? type : "application/octet-stream");
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
            long total = file.length();
            long written = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = new FileInputStream(file)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    sink.write(buffer, 0, n);
                    written += n;
                    if (progress != null) progress.onProgress(request, written, total);
                }
            }
        }
    }
}
