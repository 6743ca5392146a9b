package com.bytedance.applog.tracker;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bytedance.applog.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for ByteDance AppLog's click tracker (not on Maven Central): a tracked click becomes a
 * "bav2b_click" event carrying the view's id name and text.
 */
public final class Tracker {

    private Tracker() {
    }

    public static void onClick(View view) {
        if (view == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("element_id", idName(view));
            if (view instanceof TextView) {
                params.put("element_content", String.valueOf(((TextView) view).getText()));
            }
        } catch (JSONException ignored) {
        }
        AppLog.onEventV3("bav2b_click", params);
    }

    public static void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        JSONObject params = new JSONObject();
        try {
            params.put("element_id", parent == null ? "" : idName(parent)).put("position", position);
        } catch (JSONException ignored) {
        }
        AppLog.onEventV3("bav2b_click", params);
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return view.getClass().getSimpleName();
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return String.valueOf(view.getId());
        }
    }
}
