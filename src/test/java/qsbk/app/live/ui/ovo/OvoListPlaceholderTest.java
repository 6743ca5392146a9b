/*
 * Walks the 1v1 list's empty placeholder through three conditions in order: no network, then
 * network with nobody signed in, then a signed-in user. Connectivity is switched through the
 * ConnectivityManager shadow, and the original network info is kept so it can be put back. The
 * home activity is built through an ActivityController so the test can pause and resume it around
 * the sign-in. The text and action views of one empty view are read at each stage.
 */
package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.core.net.LoopbackServerKt.idleUntilAnswered;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import qsbk.app.QsbkApp;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.widget.EmptyPlaceholderViewNew;
import qsbk.app.core.widget.PageRefreshRecyclerView;
import qsbk.app.home.HomeTabActivity;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.adapter.OvoAdapter;
import qsbk.app.stub.backend.BackendServer;
import qsbk.app.stub.signin.SignInActivity;

@RunWith(RobolectricTestRunner.class)
public class OvoListPlaceholderTest {

    @Test
    public void offlineShowsTheNetworkPlaceholderFirstThenSignedOutTheLoginOneUntilSignedIn() {
        BackendServer.start();
        ConnectivityManager cm = (ConnectivityManager) QsbkApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network info is saved before it is set to null, which makes the device look
        // offline, so that it can be restored later.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // HomeTabActivity is built here rather than through launchHome so that the controller
        // stays available for pause and resume.
        Intent intent = new Intent(QsbkApp.getInstance(), HomeTabActivity.class).putExtra(ARouterConstants.Param.Home.SUB_TAB, "ovolist");
        ActivityController<HomeTabActivity> controller = Robolectric.buildActivity(HomeTabActivity.class, intent).setup();
        HomeTabActivity home = controller.get();
        OvoListFragment ovo = LiveTestSupport.page(home, OvoListFragment.class);
        PageRefreshRecyclerView<OvoAdapter.OvoItemEntity> refresher = ovo.getView().findViewById(R.id.ovo_list_frag_prv);
        EmptyPlaceholderViewNew empty = refresher.getEmptyView();
        TextView text = empty.findViewById(R.id.empty_text);
        TextView action = empty.findViewById(R.id.empty_action);

        // offline, and nobody signed in: the network placeholder wins, and the list stays hidden
        assertTrue(empty.isShown());
        assertEquals(home.getString(R.string.net_not_well), text.getText().toString());
        assertEquals(View.GONE, refresher.getRecyclerView().getVisibility());

        // back online, the retry finds nobody signed in: the login placeholder, nothing requested
        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back but nobody signed in, tapping the retry action must send no
        // request at all, hence the empty list of answered URLs.
        assertEquals(List.of(), idleUntilAnswered(action::performClick));
        assertEquals(home.getString(R.string.live_ovo_not_login), text.getText().toString());
        // The same action button now leads to sign-in, and the queue is cleared first so the check
        // reads only the intent of this tap.
        shadowOf(home).clearNextStartedActivities();
        action.performClick();
        assertEquals(SignInActivity.class.getName(), LiveTestSupport.nextStarted(home).getComponent().getClassName());

        // signed in and back on the tab, the list loads
        controller.pause();
        LiveTestSupport.signIn("Yoyo");
        controller.resume();
        idleUntil(() -> refresher.dataSize() > 0 && !refresher.isRefreshing());
        // Once data arrives, the placeholder is GONE and the list is shown again, the reverse of
        // the offline state.
        assertEquals(View.GONE, empty.getVisibility());
        assertTrue(refresher.getRecyclerView().isShown());
    }
}
