/*
 * Stand-in for the fimo-common endpoints of the app's API server (see ApiServer): config, film
 * list, effect packs, privacy config, system settings and subscription goods, answered from ApiData and the request's headers
 * (platform, version, Language) as the app's HeaderInterceptor sends them.
 */
package apiserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CommonApi {

    private CommonApi() {
    }

    static void register(ApiServer server) {
        ApiData data = server.data;

        // CommonConfigRsp
        server.route("/fimo-common/config", req -> {
            String platform = req.header("platform");
            String version = req.header("version");
            List<ApiData.Banner> banners = new ArrayList<>();
            for (ApiData.Banner b : data.banners) {
                if (b.online == 1 && Integer.valueOf(1).equals(b.status) && forPlatform(b.platform, platform)
                        && (b.startVersion == null || compareVersions(version, b.startVersion) >= 0)
                        && (b.endVersion == null || compareVersions(version, b.endVersion) <= 0)) {
                    banners.add(b);
                }
            }
            ApiData.Update update = null;
            for (ApiData.Update u : data.updates) {
                if (Integer.valueOf(1).equals(u.online) && forPlatform(u.platform, platform)
                        && compareVersions(u.version, version) > 0
                        && (update == null || compareVersions(u.version, update.version) > 0)) {
                    update = u;
                }
            }
            Map<String, Object> rsp = new LinkedHashMap<>();
            rsp.put("storeBanner", banners);
            rsp.put("updateVersion", update);
            rsp.put("storeTab", data.tabs);
            return rsp;
        });

        // FilmInfoRsp: a JSON array of the films online for the caller's platform
        server.route("/fimo-common/film", req -> {
            List<ApiData.Film> films = new ArrayList<>();
            for (ApiData.Film f : data.films) {
                if (Integer.valueOf(1).equals(f.status) && forPlatform(f.platform, req.header("platform"))) {
                    films.add(f);
                }
            }
            return films;
        });

        // A film's effect pack, the zip an effect's zipUrl names
        server.route("/fimo-effect/pack", req -> {
            byte[] pack = data.effectPacks.get(req.query.get("tip"));
            return pack == null ? new ApiServer.Reply(404, "no pack " + req.query.get("tip")) : new ApiServer.Reply(pack);
        });

        // PrivacyResp: the newest online version
        server.route("/fimo-common/privacyConfig", req -> {
            ApiData.Privacy latest = null;
            for (ApiData.Privacy p : data.privacy) {
                if (Integer.valueOf(1).equals(p.online) && (latest == null || p.id > latest.id)) {
                    latest = p;
                }
            }
            if (latest == null) {
                return new ApiServer.Reply(404, "no privacy config online");
            }
            return new ApiData.Privacy(latest.id, latest.online, latest.version, server.baseUrl() + latest.url);
        });

        // QRCodeResp: the system setting of the type asked for
        server.route("/fimo-common/sysconfig", req -> {
            String value = data.sysConfig.get(String.valueOf(req.query.get("type")));
            return value == null ? new ApiServer.Reply(404, "no sysconfig " + req.query.get("type"))
                    : java.util.Collections.singletonMap("data", value);
        });

        // SubscriptionConfigDto: the products of the caller's region (from its Language tag), else
        // those without a region
        server.route("/fimo-common/subscribeConfig", req -> {
            String tag = req.header("Language");
            String region = tag != null && tag.contains("-") ? tag.substring(tag.lastIndexOf('-') + 1) : "";
            List<ApiData.Product> products = new ArrayList<>();
            for (ApiData.Product p : data.products) {
                if (region.equalsIgnoreCase(p.region)) {
                    products.add(p);
                }
            }
            if (products.isEmpty()) {
                for (ApiData.Product p : data.products) {
                    if (p.region == null) {
                        products.add(p);
                    }
                }
            }
            Map<String, Object> rsp = new LinkedHashMap<>();
            rsp.put("title", data.subscriptionTitle);
            rsp.put("productList", products);
            return rsp;
        });
    }

    /** An item for "all" (or no platform) is for every caller; else it must name the caller's. */
    static boolean forPlatform(String itemPlatform, String callerPlatform) {
        return itemPlatform == null || itemPlatform.isEmpty() || "all".equals(itemPlatform)
                || itemPlatform.equals(callerPlatform);
    }

    /** Compares dotted versions part by part as numbers; a missing version is the lowest. */
    static int compareVersions(String a, String b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? leadingNumber(pa[i]) : 0;
            int y = i < pb.length ? leadingNumber(pb[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }

    private static int leadingNumber(String part) {
        int n = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            n = n * 10 + (part.charAt(i) - '0');
        }
        return n;
    }
}
