package com.growingio.android.sdk.autoburry;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.Map;

/**
 * Stand-in for GrowingIO's auto-tracking hooks (the SDK is not on Maven Central). The app calls
 * them right after the action itself (a click, a page change, a view shown or hidden, a dialog or
 * toast shown, a web page loaded); each call becomes one tracked event line in the log (tag
 * "GrowingIO"), where the real SDK would queue it for upload.
 */
public final class VdsAgent {

    public static final String TAG = "GrowingIO";

    private VdsAgent() {
    }

    public static void onClick(Object listener, View view) {
        track("click", view);
    }

    public static void lambdaOnClick(View view) {
        track("click", view);
    }

    public static void onItemClick(Object listener, AdapterView<?> parent, View view, int position, long id) {
        track("item_click", view, "pos=" + position);
    }

    public static void lambdaOnItemClick(Object parent, Object holder, int position, long id) {
        track("item_click", parent, "pos=" + position);
    }

    public static void onSetViewVisibility(View view, int visibility) {
        track("visibility", view, visibility == View.VISIBLE ? "visible" : visibility == View.INVISIBLE ? "invisible" : "gone");
    }

    public static void showDialog(Dialog dialog) {
        track("dialog_show", dialog);
    }

    public static void showToast(Toast toast) {
        track("toast_show", toast);
    }

    public static void loadUrl(View webView, String url, Map<String, String> headers) {
        track("web_load", webView, url);
    }

    public static void setWebChromeClient(WebView webView, WebChromeClient client) {
        track("web_client", webView);
    }

    public static void onProgressChangedStart(View webView, int progress) {
    }

    public static void onProgressChangedEnd(View webView, int progress) {
        if (progress == 100) {
            track("web_loaded", webView);
        }
    }

    public static void onBroadcastReceiver(BroadcastReceiver receiver, Context context, Intent intent) {
        track("broadcast", receiver, intent == null ? null : intent.getAction());
    }

    public static void onFragmentResume(Object fragment) {
        track("page_resume", fragment);
    }

    public static void onFragmentPause(Object fragment) {
        track("page_pause", fragment);
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
        track(hidden ? "page_pause" : "page_resume", fragment);
    }

    public static void setFragmentUserVisibleHint(Object fragment, boolean visible) {
        track(visible ? "page_resume" : "page_pause", fragment);
    }

    private static void track(String type, Object target, String... extra) {
        StringBuilder line = new StringBuilder(type).append(' ').append(name(target));
        for (String e : extra) {
            line.append(' ').append(e);
        }
        Log.i(TAG, line.toString());
    }

    private static String name(Object target) {
        if (target instanceof View && ((View) target).getId() != View.NO_ID) {
            View view = (View) target;
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return target == null ? "null" : target.getClass().getSimpleName();
    }
}
