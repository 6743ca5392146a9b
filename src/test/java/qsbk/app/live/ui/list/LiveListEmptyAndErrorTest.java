/*
 * Checks the list screens' empty view in two cases. A failed load shows the retry text with the
 * list hidden, and a retry once the backend is up shows the list again. A receive rank for an
 * anchor with no gifts shows the plain empty text. The failure comes from pointing
 * BackendServer.PROPERTY at a loopback port that is bound but not listening, held open by
 * try-with-resources while the home screen loads.
 */
package qsbk.app.live.ui.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static qsbk.app.live.LiveTestSupport.idleUntil;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import qsbk.app.QsbkApp;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.home.HomeTabActivity;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankData;
import qsbk.app.live.ui.fragment.GiftRankFragment;
import qsbk.app.stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LiveListEmptyAndErrorTest {

    @Test
    public void failedLoadShowsErrorAndRetryLoadsAndAnEmptyRankShowsEmpty() throws Exception {
        FragmentActivity home;
        RefreshRecyclerView<CommonVideo> hot;
        TextView retry;
        // A port bound but not listening: connections are refused. The shared stand-in runs on.
        try (Socket nobody = new Socket()) {
            // Port 0 lets the system pick a free port; keeping it bound means no other server
            // answers there.
            nobody.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            System.setProperty(BackendServer.PROPERTY, "http://127.0.0.1:" + nobody.getLocalPort());
            Context app = QsbkApp.getInstance();
            // Built straight from the launch intent, so the home screen loads with the refusing
            // address set.
            home = Robolectric.buildActivity(HomeTabActivity.class,
                    app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
            hot = LiveTestSupport.page(home, LiveHotListFragment.class).getView().findViewById(R.id.refresher);
            idleUntil(() -> hot.getEmptyView().isShown());
            // After the failed load the empty view shows and the RecyclerView is GONE.
            assertEquals(View.GONE, hot.getRecyclerView().getVisibility());
            retry = hot.getEmptyView().findViewById(R.id.empty_action);
            assertEquals(home.getString(R.string.click_to_refresh), retry.getText().toString());
        }

        BackendServer.start();
        // With the backend running, the retry tap loads the list again, and the empty view goes.
        retry.performClick();
        idleUntil(() -> hot.dataSize() > 0);
        assertTrue(hot.getRecyclerView().isShown());
        assertEquals(View.GONE, hot.getEmptyView().getVisibility());

        User lanlan = new User(); // an anchor nobody sent gifts to
        lanlan.platformId = 1003;
        GiftRankFragment rank = GiftRankFragment.newInstance(GiftRankFragment.TYPE_RECEIVE, lanlan, true, 2, null);
        // commitNow attaches the fragment synchronously so its view can be read right after.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rank).commitNow();
        RefreshRecyclerView<GiftRankData> list = rank.getView().findViewById(R.id.refresher);
        idleUntil(() -> list.getEmptyView().isShown());
        // An empty answer shows R.string.empty, unlike the click-to-refresh text of a failed load.
        assertEquals(home.getString(R.string.empty), ((TextView) list.getEmptyView().findViewById(R.id.empty_text)).getText().toString());
    }
}
