/*
 * Robolectric tests of the RewardVideoPlugin that SimpleWebActivity exposes to its page. Each test
 * opens the page, calls loadAndShow directly through the JavaScript interface, then checks the
 * script evaluated back into the page and the backend's recorded requests. A signed-in user with a
 * loaded video gets "shown", then "closed", and exactly one completion request with the reward
 * amount and unit id. With no network the page gets "failed" with ERR_NOT_LOADED, and without
 * sign-in there is only a toast and no script.
 */
package qsbk.app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;

import qsbk.app.R;
import qsbk.app.activity.SimpleWebActivity;
import qsbk.app.ad.reward.State;
import qsbk.app.business.cafe.plugin.RewardVideoPlugin;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {

    @Test
    public void pageLoadsAndShowsTheRewardVideoAndHearsOfItsCloseOnceTheServerHasIt() {
        BackendServer.start();
        LiveTestSupport.signIn("Momo");
        ShadowWebView page = openPage();
        // Counting earlier completion requests first lets the check hold even when the backend has
        // already recorded some.
        int before = BackendServer.requests("/v1/mission/reward_video/complete").size();

        ((RewardVideoPlugin) page.getJavascriptInterface(RewardVideoPlugin.NAME)).loadAndShow("reward_task");
        ShadowLooper.idleMainLooper();
        assertTrue(page.getLastEvaluatedJavascript().contains("\"shown\""));
        // Fifteen seconds of main-looper time let the video play out; the close arrives through a
        // network answer, so idleUntil waits for it.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        LiveTestSupport.idleUntil(() -> page.getLastEvaluatedJavascript().contains("\"closed\""));

        List<String> completed = BackendServer.requests("/v1/mission/reward_video/complete");
        assertEquals(before + 1, completed.size());
        // The new request sits at index before, right after those recorded earlier.
        assertTrue(completed.get(before).contains("reward_amount=150"));
        assertTrue(completed.get(before).contains("unit_id=945790137"));
    }

    @Test
    public void aVideoThatFailsToLoadIsReportedToThePageAsNotLoaded() {
        BackendServer.start();
        LiveTestSupport.signIn("Momo");
        ShadowWebView page = openPage();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the video cannot load, which is the failure path under test.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        ((RewardVideoPlugin) page.getJavascriptInterface(RewardVideoPlugin.NAME)).loadAndShow("reward_comment");
        ShadowLooper.idleMainLooper();
        assertTrue(page.getLastEvaluatedJavascript().contains("\"failed\",{\"state\":" + State.ERR_NOT_LOADED + "}"));
    }

    @Test
    public void rewardVideoWithoutSignInOnlySaysSo() {
        BackendServer.start();
        ShadowWebView page = openPage();
        ((RewardVideoPlugin) page.getJavascriptInterface(RewardVideoPlugin.NAME)).loadAndShow("reward_task");
        ShadowLooper.idleMainLooper();
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        // null means no script was evaluated on the page at all.
        assertEquals(null, page.getLastEvaluatedJavascript());
    }

    /**
     * Opens SimpleWebActivity on a fixed page URL and returns the shadow of its WebView, which
     * gives access to the JavaScript interface and the last evaluated script.
     */
    private static ShadowWebView openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleWebActivity.class)
                .putExtra(ARouterConstants.Param.Web.URL, "https://h5.streamapp.example/task");
        SimpleWebActivity activity = Robolectric.buildActivity(SimpleWebActivity.class, intent).setup().get();
        return Shadows.shadowOf((WebView) activity.findViewById(R.id.web_view));
    }
}
