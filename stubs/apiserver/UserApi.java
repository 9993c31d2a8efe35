/*
 * Stand-in for the fimo-user endpoints of the app's API server (see ApiServer): log in, fetch, sync and update
 * the user, SMS codes and phone binding, exporting the personal data and closing the account, answered from ApiData.users and what
 * the app sends (its "token" header and JSON body).
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

final class UserApi {

    private UserApi() {
    }

    static void register(ApiServer server) {
        ApiData data = server.data;
        Gson gson = new Gson();

        // UserLoginData in, UserCommonRsp out: the account of that uuid, made on first login
        server.route("/fimo-user/user", req -> {
            if ("POST".equals(req.method)) {
                JsonObject login = gson.fromJson(req.body, JsonObject.class);
                String uuid = login.get("uuid").getAsString();
                ApiData.Account account = data.users.get(uuid);
                if (account == null) {
                    account = new ApiData.Account(String.valueOf(data.users.size() + 1), uuid,
                            login.has("name") ? login.get("name").getAsString() : "");
                    account.user.orgin = login.has("orgin") ? login.get("orgin").getAsString() : "unknown";
                    data.users.put(uuid, account);
                }
                return account;
            }
            ApiData.Account account = byToken(data, req.header("token"));
            return account != null ? account : new ApiServer.Reply(401, "not logged in");
        });

        // UserSyncData in, UserCommonRsp out: the caller's account as the server holds it, with the
        // subscription the server has on record (a restore never makes one)
        server.route("/fimo-user/user/sync", req -> {
            ApiData.Account account = byToken(data, req.header("token"));
            return account != null ? account : new ApiServer.Reply(401, "not logged in");
        });

        // Multipart name and icon parts in, UserUpdateRsp out: a new icon is kept under icon/<id>
        server.route("/fimo-user/user/update", req -> {
            ApiData.Account account = byToken(data, req.header("token"));
            if (account == null) {
                return new ApiServer.Reply(401, "not logged in");
            }
            String type = req.header("Content-Type");
            String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
            for (String part : req.body.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                if (head.contains("name=\"name\"")) {
                    account.user.name = part.substring(split + 4).replaceAll("\r\n$", "");
                } else if (head.contains("name=\"icon\"")) {
                    account.user.icon = server.baseUrl() + "icon/" + account.user.id;
                }
            }
            Map<String, String> rsp = new java.util.LinkedHashMap<>();
            rsp.put("name", account.user.name);
            rsp.put("icon", account.user.icon);
            rsp.put("phone", account.user.phone);
            return rsp;
        });

        // The caller's personal data as a tab-separated sheet
        server.route("/fimo-user/user/excel", req -> {
            ApiData.Account account = byToken(data, req.header("token"));
            if (account == null) {
                return new ApiServer.Reply(401, "not logged in");
            }
            ApiData.UserInfo u = account.user;
            return new ApiServer.Reply(200, "id\tname\tphone\tlogin\tvip\n" + u.id + "\t" + u.name + "\t"
                    + u.phone + "\t" + u.orgin + "\t" + account.subscribe.valid + "\n");
        });

        // SmsCodeReq in: a code is kept for the phone; SmsCodeResp out
        server.route("/fimo-user/user/phone/smscode", req -> {
            JsonObject sms = gson.fromJson(req.body, JsonObject.class);
            String phone = sms.get("phone").getAsString();
            String code = String.format("%04d", (int) (Math.random() * 10000));
            data.smsCodes.put(phone, code);
            return java.util.Collections.singletonMap("time", 60);
        });

        server.route("/fimo-user/user/phone/bind", req -> phoneChange(data, gson, req, true));
        server.route("/fimo-user/user/phone/unbind", req -> phoneChange(data, gson, req, false));

        // Closes the caller's account
        server.route("/fimo-user/user/off", req -> {
            ApiData.Account account = byToken(data, req.header("token"));
            if (account == null) {
                return new ApiServer.Reply(401, "not logged in");
            }
            data.users.values().remove(account);
            return java.util.Collections.emptyMap();
        });
    }

    private static Object phoneChange(ApiData data, Gson gson, ApiServer.Request req, boolean bind) {
        ApiData.Account account = byToken(data, req.header("token"));
        if (account == null) {
            return new ApiServer.Reply(401, "not logged in");
        }
        JsonObject body = gson.fromJson(req.body, JsonObject.class);
        String phone = body.get("phone").getAsString();
        // Refusals are 406 with the reason as the body, as the app reads them
        if (!body.get("code").getAsString().equals(data.smsCodes.get(phone))) {
            return new ApiServer.Reply(406, "code error");
        }
        if (bind && !account.user.phone.isEmpty()) {
            return new ApiServer.Reply(406, "user have phone");
        }
        for (ApiData.Account other : data.users.values()) {
            if (bind && other != account && phone.equals(other.user.phone)) {
                return new ApiServer.Reply(406, "phone exist");
            }
        }
        data.smsCodes.remove(phone);
        account.user.phone = bind ? phone : "";
        return java.util.Collections.emptyMap();
    }

    static ApiData.Account byToken(ApiData data, String token) {
        for (Map.Entry<String, ApiData.Account> e : data.users.entrySet()) {
            if (token != null && !token.isEmpty() && token.equals(e.getValue().user.token)) {
                return e.getValue();
            }
        }
        return null;
    }
}
