/*
 * Keeps one push-token record per channel type in a ConcurrentHashMap mirrored to the
 * "third_token" SharedPreferences as a JSON array under "token". init loads the map once, after
 * checkEnv has wiped storage if the test-mode setting changed. addToken, setTokenState,
 * updateAllTokenState and checkTokenExpired change the TokenInfo objects in place and then rewrite
 * the whole map. Before init succeeds, sharedPreferences is null, so changes stay in memory only.
 */
package com.yy.pushsvc.manager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.yy.pushsvc.YYPushManager;
import com.yy.pushsvc.core.AppInfo;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.services.report.token.TokenInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportTokenRequestManager {

    public static final String TAG = "ReportTokenRequestManager";
    /**
     * Guards init so that the stored tokens are read into the map only once; it is set only after
     * a load that did not throw.
     */
    public AtomicBoolean hasInitTokens = new AtomicBoolean(false);
    public Map<String, TokenInfo> tokens = new ConcurrentHashMap<>();
    public static ReportTokenRequestManager INSTANCE = null;
    public SharedPreferences sharedPreferences;


    public static ReportTokenRequestManager getInstance(){
        if (INSTANCE == null){
            INSTANCE = new ReportTokenRequestManager();
        }
        return INSTANCE;
    }

    public void init(){
        try {
            // Without a context there is nowhere to read from, so init returns without setting the
            // flag and can be retried later.
            if (YYPushManager.getInstance().getContext() == null ) {
                return;
            }

            if (!hasInitTokens.get()){
                sharedPreferences = YYPushManager.getInstance().getContext().getSharedPreferences("third_token", Context.MODE_PRIVATE);
                checkEnv();
                tokens.putAll(read());
                PushLog.inst().log(TAG, "read tokens:" + tokens.size());
                hasInitTokens.set(true);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public boolean isEnableOptimize(){
        try {
            return AppInfo.instance().getOptConfig().reportThirdTokenOption.isEnableOptimize();
        }catch (Throwable e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Storage is split by environment: if the stored testenv flag is false but the config's
     * optTestModle is true, all keys are cleared and testenv is written as true. Tokens saved in
     * the other mode are thus gone before read() runs.
     */
    private void checkEnv(){
        if (sharedPreferences == null)
            return;
        boolean env = sharedPreferences.getBoolean("testenv", false);
        if (AppInfo.instance().getOptConfig().optTestModle != env){
            sharedPreferences.edit().clear().commit();
            sharedPreferences.edit().putBoolean("testenv", AppInfo.instance().getOptConfig().optTestModle).commit();
        }
    }

    private Map<String, TokenInfo> read(){
        Map<String, TokenInfo> defaultValues = new HashMap<>();

        try{
            if (sharedPreferences == null)
                return defaultValues;
            // An empty or missing value makes fromJson fail to parse and return an empty map.
            String source = sharedPreferences.getString("token", "");
            defaultValues.putAll(fromJson(source));
        }catch(Exception ex){
            ex.printStackTrace();
        }

        return defaultValues;
    }

    private void save(Map<String, TokenInfo> tokens){
        if (sharedPreferences == null)
            return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", toJson(tokens));
        boolean hasWrote = editor.commit();
        PushLog.inst().log(TAG, "[save] hasWrote:" + hasWrote);
    }

    /**
     * An unchanged token leaves storage alone. A new or changed token is stamped with the current
     * time and marked not uploaded, so it will be reported again.
     */
    public void addToken(@NonNull String type, @NonNull String token){
        try{
            boolean needSave = true;
            if (tokens.containsKey(type)){
                TokenInfo info = tokens.get(type);
                String old = info.getToken();
                if (!token.equals(old)){
                    info.setToken(token);
                    info.setTimeMills(System.currentTimeMillis());
                    info.setHasUploaded(false);
                    tokens.put(type, info);
                    PushLog.inst().log(TAG, "change token:" + type + "," + token + "," + old);
                } else{
                    needSave = false;
                }
            } else{
                TokenInfo info = new TokenInfo();
                info.setToken(token);
                info.setType(type);
                info.setTimeMills(System.currentTimeMillis());
                info.setHasUploaded(false);
                tokens.put(type, info);
                PushLog.inst().log(TAG, "new token:" + type + "," + token);
            }

            if (needSave) {
                PushLog.inst().log(TAG, "save tokens:" + tokens.size());
                save(tokens);
            }

        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    /**
     * True when any single token is older than the configured interval. For example, with an
     * interval of 86400000 ms and a token stamped at T, any check after T + 86400000 returns true.
     */
    private boolean hasTokenExpired(){
        long expiredInterval = AppInfo.instance().getOptConfig().reportThirdTokenOption.getReportInterval();
        for (Map.Entry<String, TokenInfo> entry:tokens.entrySet()){
            TokenInfo info = entry.getValue();
            long currentTime = System.currentTimeMillis();
            long tokenTime = info.getTimeMills();
            if (currentTime > tokenTime + expiredInterval){
                return true;
            }
        }
        return false;
    }

    /**
     * One expired token resets every token: all are marked not uploaded and re-stamped with the
     * current time, which restarts the interval for the whole set.
     */
    public void checkTokenExpired(){
        try{
            if (hasTokenExpired()){
                PushLog.inst().log(TAG, "checkTokenExpired,true");
                for (Map.Entry<String, TokenInfo> entry:tokens.entrySet()){
                    TokenInfo info = entry.getValue();
                    info.setHasUploaded(false);
                    info.setTimeMills(System.currentTimeMillis());
                }
                save(tokens);
            } else{
                PushLog.inst().log(TAG, "checkTokenExpired,false");
            }
        }catch(Throwable ex){
            ex.printStackTrace();
        }
    }

    public void setTokenState(String type, Boolean uploadState){
        try{
            TokenInfo info = tokens.get(type);
            if (info != null) {
                info.setHasUploaded(uploadState);
                save(tokens);
            }
        }catch(Throwable ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns the live map, so callers see and share later changes.
     */
    public Map<String, TokenInfo> getTokens(){
        return tokens;
    }

    public void updateAllTokenState(Boolean uploadState){
        try{
            for (Map.Entry<String, TokenInfo> entry:tokens.entrySet()){
                TokenInfo info = entry.getValue();
                info.setHasUploaded(uploadState);
            }
            save(tokens);
        }catch(Throwable ex){
            ex.printStackTrace();
        }
    }

    private String toJson(Map<String, TokenInfo> map){
        try{
            JSONArray array = new JSONArray();
            for (TokenInfo info: map.values()){
                JSONObject object = new JSONObject();
                // Appending "" turns a null type or token into the text "null" instead of omitting
                // the field.
                object.putOpt("type", info.getType() + "");
                object.put("token", info.getToken() + "");
                object.put("hasUploaded", info.isHasUploaded());
                object.put("timeMills", info.getTimeMills());
                array.put(object);
            }
            return array.toString();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Keys each record by its type field; duplicate types keep the last entry. Any parse error is
     * swallowed and yields the records read so far.
     */
    public static Map<String, TokenInfo> fromJson(String text) {
        Map<String, TokenInfo> defaultValue = new ConcurrentHashMap<>();
        try {
            JSONArray array = new JSONArray(text);
            for (int index = 0; index < array.length(); index ++) {
                JSONObject object = (JSONObject)array.get(index);
                TokenInfo info = new TokenInfo();
                info.setType(object.optString("type", ""));
                info.setToken(object.optString("token", ""));
                info.setHasUploaded(object.optBoolean("hasUploaded", false));
                info.setTimeMills(object.optLong("timeMills", 0));
                defaultValue.put(object.optString("type", ""), info);
            }
        } catch (Exception exception) {

        }
        return defaultValue;
    }
}
