/*
 * Stand-in for the config centre that tv.athena.config AppConfig pulls from (BaseInitService
 * initAppConfig), which can't be had: answers a config request (bssCode, bssVersion, bssMode and
 * the device fields of ConfigRequest, as query or form parameters) with the ConfigResponse fields
 * from the configs ApiData holds for that bssCode. Served at PATH on the ApiServer.
 */
package apiserver;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class ConfigCentreApi {

    static final String PATH = "/config/get";

    private ConfigCentreApi() {
    }

    static void register(ApiServer server) {
        server.route(PATH, req -> {
            Map<String, String> params = new HashMap<>(req.query);
            if (req.body != null && !req.body.isEmpty() && !req.body.trim().startsWith("{")) {
                for (String pair : req.body.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                                URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            }
            String bssCode = params.get("bssCode");
            ApiData.ConfigSet set = bssCode == null ? null : server.data.configs.get(bssCode);
            if (set == null) {
                return new ApiServer.Reply(404, "unknown bssCode " + bssCode);
            }
            Map<String, Object> rsp = new LinkedHashMap<>();
            rsp.put("result", 0);
            rsp.put("bssCode", bssCode);
            rsp.put("bssMode", params.containsKey("bssMode") ? params.get("bssMode") : "all");
            rsp.put("bssVersion", set.version);
            // The app replaces its configs with the answer, so every key is sent each time.
            rsp.put("configs", set.values);
            rsp.put("deletes", new ArrayList<String>());
            rsp.put("extendInfo", new LinkedHashMap<String, String>());
            return rsp;
        });
    }
}
