/*
 * Stand-in for the app server's WeChat Pay endpoints (see ApiServer): an order for a paid film or a
 * subscription plan (ApiData.products, by its sku) is made for the caller (its "token" header) and
 * kept unpaid in ApiData.orders; WeChat Pay itself is not rebuilt, so only a test may mark an
 * order paid. The caller's paid orders are its purchases.
 * Also stands in for WeChat's OAuth host (api.weixin.qq.com, h/h/wechat/WechatManager): an
 * authorization code that WeChat issued (ApiData.weChatCodes) is exchanged once for an access token,
 * and the token gives its user's profile; refusals are WeChat's errcode/errmsg answers.
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class AccountApi {

    private AccountApi() {
    }

    static void register(ApiServer server) {
        ApiData data = server.data;
        Gson gson = new Gson();

        // WXPayData in, WXPayRep out
        server.route("/fimo-user/pay/wx", req -> {
            ApiData.Account account = UserApi.byToken(data, req.header("token"));
            if (account == null) {
                return new ApiServer.Reply(401, "not logged in");
            }
            String goodId = gson.fromJson(req.body, JsonObject.class).get("goodId").getAsString();
            // A paid film by its tip, or a subscription plan by its sku
            Float price = null;
            for (ApiData.Film f : data.films) {
                if (f.tip.equals(goodId) && f.isPurchase == 1) {
                    price = f.price;
                }
            }
            for (ApiData.Product p : data.products) {
                if (goodId.equals(p.sku)) {
                    price = p.price;
                }
            }
            if (price == null) {
                return new ApiServer.Reply(400, "good not found");
            }
            if (!purchases(data, account, goodId).isEmpty()) {
                return new ApiServer.Reply(400, "good have bought");
            }
            ApiData.Order order = new ApiData.Order();
            order.appOrderId = "order-" + (data.orders.size() + 1);
            order.userId = account.user.id;
            order.goodId = goodId;
            data.orders.put(order.appOrderId, order);
            Map<String, String> payUrl = new LinkedHashMap<>();
            payUrl.put("appid", req.header("appid") == null ? "" : req.header("appid"));
            payUrl.put("partnerid", "stub-partner");
            payUrl.put("prepayid", "prepay-" + order.appOrderId);
            payUrl.put("package", "Sign=WXPay");
            payUrl.put("noncestr", Long.toHexString(System.nanoTime()));
            payUrl.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // A hex hash of the order id and price, unlike WeChat Pay, whose sign is an MD5 or
            // HMAC-SHA256 over the sorted parameters keyed with the merchant key; nothing here can
            // verify it.
            payUrl.put("sign", Integer.toHexString((order.appOrderId + price).hashCode()));
            Map<String, Object> rsp = new LinkedHashMap<>();
            rsp.put("appOrderId", order.appOrderId);
            rsp.put("payUrl", payUrl);
            return rsp;
        });

        // WXPayQueryData in, WXPayQueryRep out: status 1 only for a paid order of the caller
        server.route("/fimo-user/pay/wx/query", req -> {
            ApiData.Account account = UserApi.byToken(data, req.header("token"));
            ApiData.Order order = data.orders.get(gson.fromJson(req.body, JsonObject.class).get("appOrderId").getAsString());
            if (account == null || order == null || !order.userId.equals(account.user.id)) {
                return new ApiServer.Reply(400, "order not found");
            }
            Map<String, Object> rsp = new LinkedHashMap<>();
            rsp.put("status", order.paid ? 1 : 0);
            rsp.put("statusCode", order.paid ? "SUCCESS" : "NOTPAY");
            return rsp;
        });

        // goodId query in, PurchaseResp list out: the caller's paid orders of that good
        server.route("/fimo-user/purchase", req -> {
            ApiData.Account account = UserApi.byToken(data, req.header("token"));
            if (account == null) {
                return new ApiServer.Reply(401, "not logged in");
            }
            List<Map<String, Object>> rsp = new ArrayList<>();
            for (ApiData.Order order : purchases(data, account, req.query.get("goodId"))) {
                Map<String, Object> purchase = new LinkedHashMap<>();
                purchase.put("goodId", order.goodId);
                purchase.put("pay", "WX");
                rsp.add(purchase);
            }
            return rsp;
        });

        // WeChat's OAuth host: a code for a token, a token for its user
        server.route("/sns/oauth2/access_token", req -> {
            String code = req.query.get("code");
            ApiData.WeChatUser user = code == null ? null : data.weChatCodes.remove(code);
            // Only the code and grant_type are checked; WeChat's endpoint also requires the app's
            // appid and secret and refuses the request without them.
            if (user == null || !"authorization_code".equals(req.query.get("grant_type"))) {
                return error(40029, "invalid code");
            }
            String token = UUID.randomUUID().toString();
            data.weChatTokens.put(token, user);
            // Unlike WeChat's answer, this one carries no refresh_token.
            Map<String, Object> rsp = new LinkedHashMap<>();
            rsp.put("access_token", token);
            rsp.put("expires_in", 7200);
            rsp.put("openid", user.openid);
            rsp.put("scope", "snsapi_userinfo");
            rsp.put("unionid", user.unionid);
            return rsp;
        });

        server.route("/sns/userinfo", req -> {
            // Tokens handed out here never expire, although the answer gives expires_in 7200,
            // whereas WeChat's lapse after that many seconds.
            ApiData.WeChatUser user = data.weChatTokens.get(String.valueOf(req.query.get("access_token")));
            if (user == null || !user.openid.equals(req.query.get("openid"))) {
                return error(40001, "invalid credential");
            }
            return user;
        });
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> rsp = new LinkedHashMap<>();
        rsp.put("errcode", code);
        rsp.put("errmsg", message);
        return rsp;
    }

    private static List<ApiData.Order> purchases(ApiData data, ApiData.Account account, String goodId) {
        List<ApiData.Order> paid = new ArrayList<>();
        for (ApiData.Order order : data.orders.values()) {
            if (order.paid && order.userId.equals(account.user.id) && order.goodId.equals(goodId)) {
                paid.add(order);
            }
        }
        return paid;
    }
}
