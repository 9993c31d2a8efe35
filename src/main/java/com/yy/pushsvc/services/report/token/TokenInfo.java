/*
 * Holds one third-party push token with its type, upload flag and local save time, and converts it
 * to and from JSON. toJson() writes a one-element array and fromJson() reads an array of any
 * length, so the output of the first can be fed back into the second.
 */
package com.yy.pushsvc.services.report.token;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TokenInfo {
    /**
     * 三方类型
     */
    public String type;
    /**
     * 三方token
     */
    public String token;
    /**
     * 是否已经上报
     */
    public boolean hasUploaded;
    /**
     * 本地token保存时间
     */
    public long timeMills;

    /**
     * Fields missing from an element default to empty strings, false and 0, and elements that are
     * not objects are skipped; input that is not a JSON array, including null, yields an empty
     * list instead of an exception.
     */
    public static List<TokenInfo> fromJson(String json) {
        List<TokenInfo> tokenInfoList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }
                TokenInfo tokenInfo = new TokenInfo();
                tokenInfo.setType(jsonObject.optString("type", ""));
                tokenInfo.setToken(jsonObject.optString("token", ""));
                tokenInfo.setHasUploaded(jsonObject.optBoolean("hasUploaded", false));
                tokenInfo.setTimeMills(jsonObject.optLong("timeMills", 0));
                tokenInfoList.add(tokenInfo);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return tokenInfoList;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || TokenInfo.class != object.getClass()) {
            return false;
        } else {
            TokenInfo tokenInfo = (TokenInfo) object;
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenInfo.token)){
                return token.equals(tokenInfo.token);
            }
            return false;
        }
    }

    public long getTimeMills() {
        return timeMills;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public boolean isHasUploaded() {
        return hasUploaded;
    }

    public void setHasUploaded(boolean hasUploaded) {
        this.hasUploaded = hasUploaded;
    }

    public void setTimeMills(long timeMills) {
        this.timeMills = timeMills;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Concatenating with an empty string stores a null type or token as the text null; on any
     * error the empty string is returned instead of a JSON array.
     */
    public String toJson() {
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonArray.put(jsonObject);
            jsonObject.putOpt("type","" + type);
            jsonObject.put("token", "" + token);
            jsonObject.put("hasUploaded", hasUploaded);
            jsonObject.put("timeMills", timeMills);
            return jsonArray.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
