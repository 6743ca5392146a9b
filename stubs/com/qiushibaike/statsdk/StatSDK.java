package com.qiushibaike.statsdk;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's stat SDK (never published). Events are queued with the app info,
 * header extras and common extra; a report (forced, or when the queue is full) sends the queue as
 * lines to the log (tag "StatSDK"), where the real SDK would upload it, and empties it.
 */
public final class StatSDK {

    public static final String TAG = "StatSDK";
    private static final int MAX_QUEUE = 50;

    private static final List<JSONObject> sQueue = new ArrayList<>();
    private static String sAppKey;
    private static boolean sDebug;
    private static JSONObject sAppInfo = new JSONObject();
    private static JSONObject sHeader = new JSONObject();

    private StatSDK() {
    }

    public static synchronized void init(String appKey, Context context) {
        sAppKey = appKey;
    }

    public static synchronized void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static synchronized void setAppInfo(String version, String userId, String anonymousId) {
        sAppInfo = put(new JSONObject(), "ver", version, "uid", userId, "anon", anonymousId);
    }

    public static synchronized void setHeaderExtras(String anonymousId, String oaid, String deviceId) {
        sHeader = put(new JSONObject(), "anon", anonymousId, "oaid", oaid, "did", deviceId);
    }

    public static synchronized void onEvent(Context context, String eventId, String userId, String field1, String field2, String field3) {
        if (sAppKey == null) {
            return;
        }
        sQueue.add(put(new JSONObject(), "id", eventId, "uid", userId, "f1", field1, "f2", field2, "f3", field3,
                "extra", DataObjConstructor.getInstance().getExtra(), "t", String.valueOf(System.currentTimeMillis())));
        if (sDebug) {
            Log.d(TAG, "queued " + eventId);
        }
        if (sQueue.size() >= MAX_QUEUE) {
            forceReport(context);
        }
    }

    public static synchronized void forceReport(Context context) {
        if (sQueue.isEmpty()) {
            return;
        }
        JSONObject report = put(new JSONObject(), "key", sAppKey);
        try {
            report.put("app", sAppInfo).put("header", sHeader).put("events", new org.json.JSONArray(sQueue));
        } catch (JSONException ignored) {
        }
        Log.i(TAG, "report " + sQueue.size() + " " + report);
        sQueue.clear();
    }

    private static JSONObject put(JSONObject o, String... pairs) {
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put(pairs[i], pairs[i + 1] == null ? JSONObject.NULL : pairs[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        return o;
    }
}
