/*
 * Stand-in for the app's API server (app/config2/ConfigConstants SERVER_URL and ACTIVITY_URL, the
 * fimo-* paths of app/net/api/ApiService.kt), which can't be had. A small HTTP server on 127.0.0.1
 * (JDK com.sun.net.httpserver) answering from the data it holds (ApiData) and what the app sends,
 * in the JSON shapes the app's bean classes parse, the config centre (ConfigCentreApi), the statistics host (StatsApi) and the upload token
 * endpoints with the OSS bucket they point at (UploadApi), the campaign endpoints (CampaignApi), feedback
 * uploads (FeedbackApi), WeChat Pay orders and WeChat's OAuth host (AccountApi). The
 * system property "fimo.api.url" points the app's base URLs at it. One handler per path: other
 * parts add theirs with route().
 */
package apiserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ApiServer {

    /** The setting read where ConfigConstants builds its base URLs. */
    public static final String URL_PROPERTY = "fimo.api.url";

    /** Answers one request; the result is sent as JSON, or as given when it is a Reply. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** What the app sent: method, path, query parameters, headers and body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final String body;
        public final byte[] bytes;

        Request(HttpExchange exchange, String path) throws IOException {
            method = exchange.getRequestMethod();
            this.path = path;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
            for (Map.Entry<String, java.util.List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
            bytes = readAll(exchange.getRequestBody());
            body = new String(bytes, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    /** A reply with its own status code and plain-text body, or bytes of a file. */
    public static final class Reply {
        final int status;
        final String text;
        final byte[] bytes;

        public Reply(int status, String text) {
            this.status = status;
            this.text = text;
            this.bytes = null;
        }

        public Reply(byte[] bytes) {
            this.status = 200;
            this.text = null;
            this.bytes = bytes;
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    public final ApiData data;

    private ApiServer(HttpServer http, ApiData data) {
        this.http = http;
        this.data = data;
    }

    /** Starts on 127.0.0.1 at the port (0 picks a free one) with the common endpoints. */
    public static ApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ApiServer server = new ApiServer(http, new ApiData("http://127.0.0.1:" + http.getAddress().getPort() + "/"));
        http.createContext("/", server::dispatch);
        CommonApi.register(server);
        ConfigCentreApi.register(server);
        StatsApi.register(server);
        UploadApi.register(server);
        UserApi.register(server);
        FeedbackApi.register(server);
        AccountApi.register(server);
        CampaignApi.register(server);
        http.start();
        return server;
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            // A base URL joined with a path may double the slash, which URI would read as a host.
            String target = exchange.getRequestURI().toString();
            int query = target.indexOf('?');
            String path = (query < 0 ? target : target.substring(0, query)).replaceAll("/{2,}", "/");
            Handler handler = routes.get(path);
            // A route ending in "/" takes every path below it (the longest such route wins).
            String below = null;
            for (String route : handler == null ? routes.keySet() : java.util.Collections.<String>emptySet()) {
                if (route.endsWith("/") && path.startsWith(route) && (below == null || route.length() > below.length())) {
                    below = route;
                }
            }
            if (below != null) {
                handler = routes.get(below);
            }
            if (handler == null) {
                send(exchange, 404, "text/plain", "no such path: " + path);
                return;
            }
            Object result = handler.handle(new Request(exchange, path));
            if (result instanceof Reply && ((Reply) result).bytes != null) {
                send(exchange, 200, "application/octet-stream", ((Reply) result).bytes);
            } else if (result instanceof Reply) {
                send(exchange, ((Reply) result).status, "text/plain", ((Reply) result).text);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(result));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** Base URL with a trailing slash, as Retrofit needs it. */
    public String baseUrl() {
        return data.baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    /** Runs the server on the port given (default 8080) and prints the value for fimo.api.url. */
    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("-D" + URL_PROPERTY + "=" + server.baseUrl());
    }
}
