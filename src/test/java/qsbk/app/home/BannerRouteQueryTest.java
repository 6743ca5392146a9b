/*
 * Taps hot-list banners whose jump is an app route with a query and checks where each one lands.
 * Each tap waits for the list to load, clicks the banner page at that position and takes the
 * Intent the home screen starts. Tab routes are checked by building the home screen from that
 * Intent and reading the current page's tab key. The web route is checked by building the web
 * screen and reading the URL it loaded and its title.
 */
package qsbk.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.Launcher;
import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.BannerView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.TabIndexListener;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.ui.list.LiveHotListFragment;
import qsbk.app.live.ui.list.LiveListAdapter;

/** Banners of the hot list whose jump is an app route with a query (seed banners 4 to 6). */
@RunWith(RobolectricTestRunner.class)
public class BannerRouteQueryTest {

    /** Taps the hot list's banner at that position and returns the Intent of the screen it opens. */
    private static Intent tapBanner(Activity home, int position) {
        RefreshRecyclerView<?> refresher = LiveTestSupport.page(home, LiveHotListFragment.class).getView().findViewById(R.id.refresher);
        // The banner sits in the list's header, which only exists once the first load has data and
        // the refresh has ended.
        idleUntil(() -> refresher.dataSize() > 0 && !refresher.isRefreshing());
        // The banner is the header layout's first child, and its ViewPager is the banner's first
        // child.
        BannerView banner = (BannerView) ((LiveListAdapter) refresher.getAdapter()).getHeaderLayout().getChildAt(0);
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        ((View) pager.getAdapter().instantiateItem(pager, position)).performClick();
        // The start goes through the router and is not immediate, so the looper is run until a
        // started activity shows up.
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        // This takes the Intent off the queue, so the next tap's wait sees only its own start.
        return shadowOf(home).getNextStartedActivity();
    }

    private static String shownTab(Intent intent) {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, intent).setup().get();
        ViewPager pages = home.findViewById(qsbk.app.R.id.home_pager);
        // The current page must implement TabIndexListener, or the cast fails.
        return ((TabIndexListener) ((androidx.fragment.app.FragmentPagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem())).getTabIndex();
    }

    @Test
    public void aRouteQueryReachesTheScreenItNames() {
        Activity home = Launcher.launch().get();

        assertEquals("rank", shownTab(tapBanner(home, 3))); // /home/tab?subTab=rank
        // The query value and the tab key differ: "1v1" must arrive as the page whose key is
        // "ovolist".
        assertEquals("ovolist", shownTab(tapBanner(home, 4))); // /home/tab?tab=1v1

        Intent page = tapBanner(home, 5); // /web/common?url=…&title=Winter&from=banner
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertFalse(page.hasExtra("from")); // a key the screen doesn't know
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        QsbkWebView webView = web.findViewById(qsbk.app.core.R.id.web_view);
        // The URL loaded is the url parameter of the route, with its own query kept.
        assertEquals("https://www.funsite.example/event/winter?day=1", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Winter", ((TextView) web.findViewById(qsbk.app.core.R.id.base_title)).getText().toString());
    }
}
