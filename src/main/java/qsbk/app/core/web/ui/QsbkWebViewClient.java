package qsbk.app.core.web.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads the app's pages inside the view.
 */
public class QsbkWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
