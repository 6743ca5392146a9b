package qsbk.app.core.web.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's WebView: JavaScript and DOM storage on, pages loaded inside the view.
 * {@link #onDestroy()} stops and clears it before the owner destroys it.
 */
public class QsbkWebView extends WebView {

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

    public void onDestroy() {
        stopLoading();
        setWebChromeClient(null);
        clearHistory();
        removeAllViews();
    }
}
