package qsbk.app.core.web.ui;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import qsbk.app.core.web.plugin.Plugin;

/**
 * Answers a JS prompt whose message names a plugin of its QsbkWebView, from a page of the origin
 * that the app loaded there: the plugin runs with the prompt's default value as arguments and its
 * answer confirms the prompt.
 */
public class QsbkWebChromeClient extends WebChromeClient {

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        Plugin plugin = view instanceof QsbkWebView && ((QsbkWebView) view).isLoadedOrigin(url)
                ? ((QsbkWebView) view).getPlugin(message) : null;
        if (plugin == null) {
            return false;
        }
        result.confirm(plugin.exec(defaultValue));
        return true;
    }
}
