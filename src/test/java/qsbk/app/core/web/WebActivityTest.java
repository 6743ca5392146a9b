/*
 * Robolectric tests check that a web page can be opened in two ways: through WebActivity.launch
 * with a URL, and through the /web/common ARouter route with a url extra. In both cases the
 * started intent is turned into a real activity, and the test checks the URL its QsbkWebView last
 * loaded. The direct launch also checks that a title received by the web chrome client becomes the
 * screen title.
 */
package qsbk.app.core.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.live.LiveTestSupport;
import qsbk.app.Launcher;
import qsbk.app.QsbkApp;
import qsbk.app.core.R;
import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.core.web.ui.WebActivity;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @SuppressWarnings("unchecked")
    private static WebActivity open(Intent intent) throws ClassNotFoundException {
        // The started intent may name a subclass of WebActivity, so the class to build is loaded
        // from the intent's component name and given that intent.
        Class<? extends WebActivity> type = (Class<? extends WebActivity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void launchOpensThePageByUrl() throws Exception {
        WebActivity.launch(QsbkApp.getInstance(), "https://static.app.example/help.html");
        // The launch used the application context, so the started intent is read from the
        // application's shadow, not from an activity.
        Intent intent = shadowOf(QsbkApp.getInstance()).getNextStartedActivity();
        WebActivity activity = open(intent);

        QsbkWebView webView = activity.findViewById(R.id.web_view);
        assertEquals("https://static.app.example/help.html", shadowOf(webView).getLastLoadedUrl());
        // Calling the installed chrome client by hand stands in for the page reporting its title.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "Help");
        assertEquals("Help", ((TextView) activity.findViewById(R.id.base_title)).getText().toString());
    }

    @Test
    public void theWebRouteOpensWebActivityWithItsUrl() throws Exception {
        Activity home = Launcher.launch().get();
        // The URL goes in the "url" extra, and it must reach the web view unchanged.
        ARouter.getInstance().build("/web/common").withString("url", "https://static.app.example/rule.html").navigation(home);
        Intent intent = LiveTestSupport.nextStarted(home);
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        QsbkWebView webView = open(intent).findViewById(R.id.web_view);
        assertEquals("https://static.app.example/rule.html", shadowOf(webView).getLastLoadedUrl());
    }
}
