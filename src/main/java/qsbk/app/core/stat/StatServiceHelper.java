/*
 * Static entry points that look up the StatService from the user info provider on every call and
 * pass events to it. The onEvent overloads narrow step by step: a key and value become a one-entry
 * map, the map or a JSON string becomes a JSONObject, and the last overload checks the event id
 * and forwards it. Invalid input at any step is logged as an error and dropped.
 */
package qsbk.app.core.stat;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;

/**
 * 本地Ui统计工具。
 */

public class StatServiceHelper {

    /**
     * Shared log tag, so the d, w and e helpers and the onEvent logs can be filtered together.
     */
    private static final String TAG = "StatService";

    public static StatService get() {
        return AppUtils.getInstance().getUserInfoProvider().getStatService();
    }

    /**
     * Returns the same provider object as get(), typed only as the event interface.
     */
    public static StatEventService getService() {
        return AppUtils.getInstance().getUserInfoProvider().getStatService();
    }

    public static void d(String eventId, String format, Object... args) {
        // The message is the event id, ":::" and the format, so a "share" event with "ok" logs
        // "share:::ok".
        LogUtils.d(TAG, eventId + ":::" + format, args);
    }

    public static void w(String eventId, String format, Object... args) {
        LogUtils.w(TAG, eventId + ":::" + format, args);
    }

    public static void e(String eventId, String format, Object... args) {
        LogUtils.e(TAG, eventId + ":::" + format, args);
    }

    public static void onEvent(String eventId) {
        get().onEvent(eventId);
        LogUtils.d(TAG, "onEvent: eventName = %s", eventId);
    }

    public static void onEvent(String eventId, String key, String value) {
        // An empty string value is rejected here, even though the Object overload would accept it.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            LogUtils.e(TAG, "onEvent: key or value is null or empty");
        } else {
            onEvent(eventId, key, (Object) value);
        }
    }

    public static void onEvent(String eventId, String key, Object value) {
        if (TextUtils.isEmpty(key) || value == null) {
            LogUtils.e(TAG, "onEvent: key or value is null or empty");
        } else {
            // Builds a one-entry map: onEvent("share", "channel", "wx") yields {"channel":"wx"}.
            Map<String, Object> map = new HashMap<>();
            map.put(key, value);
            onEvent(eventId, map);
        }
    }

    public static void onEvent(String id, Map<String, Object> map) {
        // Empty maps are dropped, so an event with a map never reaches the service without a
        // payload.
        if (map == null || map.isEmpty()){
            LogUtils.e(TAG, "onEvent: onEvent: extraMap is null or empty, return");
            return;
        }
        onEvent(id, new JSONObject(map));
    }

    public static void onEvent(String id, String extraJson) {
        if (TextUtils.isEmpty(extraJson)) {
            LogUtils.e(TAG, "onEvent: extraJson is null or empty, return");
            return;
        }

        try {
            // Malformed text throws JSONException, which is logged, and the event is not sent.
            JSONObject json = new JSONObject(extraJson);
            onEvent(id, json);
        } catch (JSONException e) {
            LogUtils.e(TAG, "onEvent: new JSONObject but occur error", e);
        }
    }

    public static void onEvent(String eventId, JSONObject jsonObject) {
        // Only this entry point checks the event id; the single-argument onEvent passes it through
        // unchecked.
        if (TextUtils.isEmpty(eventId)) {
            LogUtils.w(TAG, "onEvent: eventName is null or empty, return");
            return;
        }

        get().onEvent(eventId, jsonObject);
        // The pretty-printed payload is only built when logging is on. Catching Throwable covers a
        // null jsonObject, so logging cannot break the caller after the event has been sent.
        if (LogUtils.LOGGABLE) {
            String jsonStr = "";
            try {
                // An indent of 4 prints one key per line, which is easier to read in logcat.
                jsonStr = jsonObject.toString(4);
            } catch (Throwable e) {
                jsonStr = e.getMessage();
            }
            LogUtils.d(TAG, "onEvent: eventName = %s, extraJsonObj = %s", eventId, jsonStr);
        }
    }

}
