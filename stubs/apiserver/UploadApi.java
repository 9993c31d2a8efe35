/*
 * Stand-in for the upload endpoints of the app's API server (aliyun/upload/OssServer:
 * /public/getStsToken and /common/uploadInfo) and for the OSS bucket they point at (see
 * ApiServer): each token request gets a fresh temporary key pair, security token and object name
 * in the bucket, with this server as the OSS endpoint; a PUT under /<bucket>/ is stored in
 * ApiData.objects when it carries a security token this server gave out, and refused otherwise.
 */
package apiserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class UploadApi {

    static final String BUCKET = "fimo-works";

    private UploadApi() {
    }

    static void register(ApiServer server) {
        ApiData data = server.data;
        Set<String> tokens = ConcurrentHashMap.newKeySet();
        AtomicInteger counter = new AtomicInteger();

        // FimoTokenData
        server.route("/common/uploadInfo", req -> {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            Map<String, Object> rsp = new LinkedHashMap<>();
            rsp.put("accessKeyId", "STS." + counter.incrementAndGet());
            rsp.put("accessKeySecret", UUID.randomUUID().toString());
            rsp.put("securityToken", token);
            rsp.put("endpoint", server.baseUrl());
            rsp.put("bucketName", BUCKET);
            rsp.put("filename", "works/" + System.currentTimeMillis() + "-" + counter.get());
            rsp.put("domain", server.baseUrl() + BUCKET);
            return rsp;
        });

        // Rsp<TokenData>
        server.route("/public/getStsToken", req -> {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("access_key_id", "STS." + counter.incrementAndGet());
            info.put("access_key_secret", UUID.randomUUID().toString());
            info.put("security_token", token);
            Map<String, Object> tokenData = new LinkedHashMap<>();
            tokenData.put("info", info);
            tokenData.put("endpoint", server.baseUrl());
            tokenData.put("bucket_name", BUCKET);
            tokenData.put("object_key", "samples/" + System.currentTimeMillis() + "-" + counter.get());
            tokenData.put("server_name", server.baseUrl() + BUCKET);
            Map<String, Object> rsp = new LinkedHashMap<>();
            rsp.put("code", 0);
            rsp.put("msg", "");
            rsp.put("data", tokenData);
            return rsp;
        });

        // The object PUT of the OSS client: /<bucket>/<object key>
        server.route("/" + BUCKET + "/", req -> {
            String key = req.path.substring(BUCKET.length() + 2);
            // Any method but PUT is served here as a read that needs no credentials, and every
            // error body is plain text; real OSS checks each request's signature and sends its
            // errors as XML.
            if (!"PUT".equals(req.method)) {
                byte[] stored = data.objects.get(key);
                return stored == null ? new ApiServer.Reply(404, "NoSuchKey") : new ApiServer.Reply(stored);
            }
            String token = req.header("x-oss-security-token");
            // Only the security token is checked: the Authorization signature made with the access
            // key secret, which real OSS verifies, is ignored.
            if (token == null || !tokens.contains(token)) {
                return new ApiServer.Reply(403, "InvalidSecurityToken");
            }
            data.objects.put(key, req.bytes);
            return new ApiServer.Reply(200, "");
        });
    }
}
