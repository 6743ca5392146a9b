/*
 * Drives a connected live room under Robolectric and checks its operation entries. The operation
 * message sent on entering starts a full-screen web page with a timeout. The room data's image and
 * web entries appear in the activities frame, and a tap on the image starts a web page. The web
 * entry's chrome client passes JS prompts to registered native plugins only for its own host. The
 * teardown removes the plugin the test registers and closes every room, so nothing carries over to
 * the next test.
 */
package qsbk.app.live.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.web.NativeJsPluginManager;
import qsbk.app.core.web.plugin.Plugin;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.LivePullActivityTestAccess;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityPresenterTest {

    @After
    public void closeRooms() {
        // The plugin map belongs to a process-wide singleton, so the echo plugin put in by the
        // test would otherwise stay registered for later tests.
        NativeJsPluginManager.getInstance().getPluginMap().remove("echo");
        LivePullActivityTestAccess.closeRooms();
    }

    @Test
    public void theRoomsOperationEntriesShowAndOpenTheirPages() {
        LivePullActivity room = LivePullActivityTestAccess.openConnectedRoom(9002);

        // the operation message (type 61) sent on entering opens its full-screen page for its time
        Intent full = LiveTestSupport.nextStarted(room);
        assertEquals(FullScreenWebActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("https://act.app.example/lottery", full.getStringExtra(ARouterConstants.Param.Web.URL));
        assertEquals(10, full.getLongExtra(ARouterConstants.Param.Web.TIMEOUT, 0));

        // the room data's image entry shows, and its web entry once its page answers; a tap on the image opens its page
        FrameLayout entries = room.findViewById(R.id.fl_activities);
        // The web entry is added only after its page answers, so the main looper runs until both
        // children exist; the image entry is child 0 and the web entry child 1.
        idleUntil(() -> entries.getChildCount() == 2);
        entries.getChildAt(0).findViewById(R.id.image).performClick();
        Intent page = LiveTestSupport.nextStarted(room);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://act.app.example/rank", page.getStringExtra(ARouterConstants.Param.Web.URL));

        // the web entry's own page reaches the host's plugins; a page of another site it was led to does not
        QsbkWebView web = entries.getChildAt(1).findViewById(R.id.web_view);
        // Returns its arguments unchanged, so the prompt result shows that the call reached the
        // plugin with the page's arguments.
        NativeJsPluginManager.getInstance().getPluginMap().put("echo", new Plugin() {
            @Override
            public String exec(String args) {
                return args;
            }
        });
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        JsPromptResult own = new JsPromptResult(result -> { });
        // onJsPrompt returns true when it handles the prompt; this URL is on the entry's own host,
        // so the echo plugin runs and its return value becomes the result.
        assertTrue(chrome.onJsPrompt(web, "https://act.app.example/box?tab=2", "echo", "{\"n\":1}", own));
        assertEquals("{\"n\":1}", own.getStringResult());
        // From another host the prompt is not handled and the call returns false.
        assertFalse(chrome.onJsPrompt(web, "https://other.site.example/box", "echo", "{}", new JsPromptResult(result -> { })));
    }
}
