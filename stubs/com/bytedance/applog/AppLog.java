package com.bytedance.applog;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for ByteDance DataRangers AppLog (not on Maven Central). It keeps the device id, the
 * header info and the user's unique id, and reports each event, with them, as one JSON line to the
 * log (tag "AppLog"), where the real SDK would upload it. Events sent before init are dropped, as
 * the real SDK does without a config.
 */
public final class AppLog {

    public static final String TAG = "AppLog";

    private static InitConfig sConfig;
    private static String sDid;
    private static Map<String, Object> sHeader = new HashMap<>();
    private static String sUserUniqueId;

    private AppLog() {
    }

    public static synchronized void init(Context context, InitConfig config) {
        sConfig = config;
        SharedPreferences prefs = context.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
        sDid = prefs.getString("device_id", null);
        if (sDid == null) {
            sDid = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", sDid).apply();
        }
        log("init " + config + " did=" + sDid);
    }

    public static String getDid() {
        return sDid;
    }

    public static synchronized void setHeaderInfo(HashMap<String, Object> header) {
        sHeader = header == null ? new HashMap<>() : new HashMap<>(header);
    }

    public static synchronized void setUserUniqueID(String id) {
        sUserUniqueId = id;
    }

    public static void onEventV3(String event) {
        onEventV3(event, null);
    }

    public static synchronized void onEventV3(String event, JSONObject params) {
        if (sConfig == null) {
            return;
        }
        try {
            JSONObject line = new JSONObject()
                    .put("event", event)
                    .put("params", params == null ? new JSONObject() : params)
                    .put("user_unique_id", sUserUniqueId == null ? JSONObject.NULL : sUserUniqueId)
                    .put("header", new JSONObject(sHeader))
                    .put("did", sDid);
            Log.i(TAG, line.toString());
        } catch (JSONException e) {
            log("bad event " + event);
        }
    }

    private static void log(String msg) {
        if (sConfig != null && sConfig.getLogger() != null) {
            sConfig.getLogger().log(msg, null);
        }
    }
}
