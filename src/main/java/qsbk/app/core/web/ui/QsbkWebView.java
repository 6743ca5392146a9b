package qsbk.app.core.web.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Map;

import qsbk.app.core.web.plugin.Plugin;

/**
 * The app's WebView: JavaScript and DOM storage on, pages loaded inside the view.
 * {@link #onDestroy()} stops and clears it before the owner destroys it.
 */
public class QsbkWebView extends WebView {

    private WebInterface mWebInterface;
    private Map<String, Plugin> mPlugins;

    public QsbkWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public QsbkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }

    /** Gives the page the host's plugins (by name) and the host that starts their activities. */
    public void init(WebInterface webInterface, Map<String, Plugin> plugins) {
        mWebInterface = webInterface;
        mPlugins = plugins;
    }

    /** The plugin of that name, after init; its host gets the focus for activity results. */
    public Plugin getPlugin(String name) {
        Plugin plugin = mPlugins != null ? mPlugins.get(name) : null;
        if (plugin != null && mWebInterface != null) {
            mWebInterface.setFocusPlugin(plugin);
        }
        return plugin;
    }

    public void onDestroy() {
        stopLoading();
        setWebChromeClient(null);
        clearHistory();
        removeAllViews();
    }
}
