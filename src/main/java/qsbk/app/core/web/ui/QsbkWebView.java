package qsbk.app.core.web.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Map;

import okhttp3.HttpUrl;
import qsbk.app.core.web.plugin.Plugin;

/**
 * The app's WebView: JavaScript and DOM storage on, pages loaded inside the view.
 * {@link #onDestroy()} stops and clears it before the owner destroys it.
 */
public class QsbkWebView extends WebView {

    private WebInterface mWebInterface;
    private Map<String, Plugin> mPlugins;
    private String mLoadedUrl;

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

    @Override
    public void loadUrl(String url) {
        mLoadedUrl = url;
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        mLoadedUrl = url;
        super.loadUrl(url, additionalHttpHeaders);
    }

    /**
     * Whether the page is of the origin (scheme, host, port) of the address the app loaded into
     * this view; a page reached by a link to another site is not.
     */
    public boolean isLoadedOrigin(String pageUrl) {
        HttpUrl loaded = mLoadedUrl != null ? HttpUrl.parse(mLoadedUrl) : null;
        HttpUrl page = pageUrl != null ? HttpUrl.parse(pageUrl) : null;
        return loaded != null && page != null && loaded.scheme().equals(page.scheme())
                && loaded.host().equals(page.host()) && loaded.port() == page.port();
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
