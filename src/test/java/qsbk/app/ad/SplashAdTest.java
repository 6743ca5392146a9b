/*
 * Checks that the ad SDK is initialised once during app start and not again when the splash opens
 * three times. The ad may be shown and time out, be skipped with a click, or fail to load with no
 * network; each case must finish the splash and start HomeTabActivity. The helpers open the splash
 * through its route, pick up started intents from the application's shadow, and find views by
 * their text.
 */
package qsbk.app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.msdk.api.TTMediationAdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;

import qsbk.app.activity.group.SplashAdOtherActivity;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.home.HomeTabActivity;
import qsbk.app.stub.backend.BackendServer;
import qsbk.app.live.LiveTestSupport;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Test
    public void sdkIsInitialisedOnceAndTheSplashAdShownSkippedOrFailedLeadsToTheHomeScreen() {
        BackendServer.start();
        // The count is taken after start-up, and the final assertion checks that the three splash
        // openings added no further initialisation.
        assertEquals(1, TTMediationAdSdk.getInitCount());

        SplashAdOtherActivity shown = openSplash();
        assertEquals(1, textViews(shown, "跳过").size());
        // Three seconds of main-looper time let the shown ad run out, so the splash moves on by
        // itself.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertLeftForHome(shown);

        SplashAdOtherActivity skipped = openSplash();
        textViews(skipped, "跳过").get(0).performClick();
        assertLeftForHome(skipped);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the ad load fails, so no skip view is shown and the splash still
        // goes on to home.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        SplashAdOtherActivity failed = openSplash();
        assertTrue(textViews(failed, "跳过").isEmpty());
        assertLeftForHome(failed);
        assertEquals(1, TTMediationAdSdk.getInitCount());
    }

    /** The splash route, as the app navigates to it, with the ad's load answered. */
    private static SplashAdOtherActivity openSplash() {
        // Without a context the route starts the Activity through the application, so the intent
        // is taken from the application's shadow once it appears. The last idle lets the ad load
        // answer before the splash is returned.
        ARouter.getInstance().build(ARouterConstants.Path.Home.SPLASH).navigation();
        LiveTestSupport.idleUntil(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SplashAdOtherActivity splash = Robolectric.buildActivity(SplashAdOtherActivity.class, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static void assertLeftForHome(SplashAdOtherActivity splash) {
        // Checks both that the splash finished and that the next started screen is the home
        // screen.
        assertTrue(splash.isFinishing());
        LiveTestSupport.idleUntil(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), next.getComponent().getClassName());
    }

    private static ArrayList<View> textViews(SplashAdOtherActivity splash, String text) {
        ArrayList<View> views = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose displayed text contains the given string.
        splash.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views;
    }
}
