/*
 * Stand-in for the statistics report host that both Hiido SDK copies post to (http://<host>/c.gif,
 * see stubs/statis/sdk/core/api/DefaultStatisApi and stubs/sdk/statis/core/api/DefaultStatisDelegate),
 * which can't be had: takes each form-encoded report line and keeps its fields in
 * ApiData.statsReports. BaseInitService points the SDKs' report host here with fimo.api.url.
 */
package apiserver;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

final class StatsApi {

    static final String PATH = "/c.gif";

    private StatsApi() {
    }

    static void register(ApiServer server) {
        server.route(PATH, req -> {
            String line = req.body == null || req.body.isEmpty() ? "" : req.body;
            Map<String, String> fields = new LinkedHashMap<>(req.query);
            for (String pair : line.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            if (!fields.containsKey("act")) {
                return new ApiServer.Reply(400, "no act");
            }
            server.data.statsReports.add(fields);
            return new ApiServer.Reply(200, "ok");
        });
    }
}
