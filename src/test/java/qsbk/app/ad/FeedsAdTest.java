/*
 * Checks the immersion feed's ad insertion against the configured positions, using the ads that
 * ImmersionFeedsAd fetches after init. The test then binds one inserted ad to a
 * ToutiaoMediationAdCell and checks its texts and images. A second page checks that, after a
 * refetch, a new page gets an ad again.
 */
package qsbk.app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import qsbk.app.Launcher;
import qsbk.app.QsbkApp;
import qsbk.app.R;
import qsbk.app.ad.bytedancer_mediation.ToutiaoMediationAdCell;
import qsbk.app.ad.bytedancer_mediation.ToutiaoMediationAdItemData;
import qsbk.app.ad.feedsad.ImmersionFeedsAd;
import qsbk.app.live.LiveTestSupport;

@RunWith(RobolectricTestRunner.class)
public class FeedsAdTest {

    @Test
    public void immersionFeedInsertsFetchedAdsAtTheConfiguredPositionsAndACellShowsOne() {
        Activity home = Launcher.launch().get();
        // Ad placement is read from the index config key, so the ad helper is created only once
        // the config has arrived.
        LiveTestSupport.idleUntil(() -> QsbkApp.indexConfig().has("QBVideoImmersionAdConfig"));
        ImmersionFeedsAd feedsAd = ImmersionFeedsAd.newInstance();
        feedsAd.init((AppCompatActivity) home);
        // Idling lets the ad fetch started by init deliver its ads before anything is inserted.
        ShadowLooper.idleMainLooper();

        ArrayList<Object> feed = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            feed.add("video " + i);
        }
        // Each inserted ad shifts the later items, so positions count in the grown list: 9 videos
        // plus 3 ads give 12 items.
        feedsAd.insertQiushiImmersionAd(0, feed);
        // first at 2, then every 3; the three fetched ads fill 2, 5 and 8, the fourth slot waits for the refetch
        assertEquals(12, feed.size());
        for (int position : new int[]{2, 5, 8}) {
            assertTrue(feed.get(position) instanceof ToutiaoMediationAdItemData);
        }

        ToutiaoMediationAdItemData ad = (ToutiaoMediationAdItemData) feed.get(5);
        ToutiaoMediationAdCell cell = new ToutiaoMediationAdCell(home, "FeedFlow");
        cell.performCreate(new FrameLayout(home));
        // The cell is created on a bare FrameLayout parent and bound at position 5, so its title,
        // description and both image views can be read back.
        cell.performUpdate(5, ad);
        assertEquals(ad.getTitle(), ((TextView) cell.findViewById(R.id.userName)).getText().toString());
        assertEquals(ad.getDesc(), ((TextView) cell.findViewById(R.id.content)).getText().toString());
        assertNotNull(((SimpleDraweeView) cell.findViewById(R.id.userIcon)).getController());
        assertNotNull(((SimpleDraweeView) cell.findViewById(R.id.image)).getController());

        // Idling lets the refetch finish, so a new three-item page gets an ad at index 2.
        ShadowLooper.idleMainLooper();
        ArrayList<Object> nextPage = new ArrayList<>(feed.subList(0, 3));
        feedsAd.insertQiushiImmersionAd(0, nextPage);
        assertTrue(nextPage.get(2) instanceof ToutiaoMediationAdItemData);
    }
}
