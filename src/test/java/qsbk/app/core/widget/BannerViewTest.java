package qsbk.app.core.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.Banner;

@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {

    @Test
    public void bannersPageByThemselvesAndATapReportsTheBanner() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BannerView bannerView = new BannerView(activity);
        activity.setContentView(bannerView);
        List<Banner> tapped = new ArrayList<>();
        bannerView.setOnBannerViewItemClickListener((view, banner) -> tapped.add(banner));
        List<Banner> banners = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Banner banner = new Banner();
            banner.image_url = "https://static.app.example/banner" + i + ".png";
            banners.add(banner);
        }
        bannerView.handleBanner(banners);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, bannerView.getVisibility());

        ViewPager pager = (ViewPager) bannerView.getChildAt(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, pager.getCurrentItem());

        // Pages 0 to 2 are laid out around page 1; each tap reports its own banner.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
        assertEquals(3, tapped.size());
        assertEquals(true, tapped.containsAll(banners));

        bannerView.handleBanner(new ArrayList<>());
        assertEquals(View.GONE, bannerView.getVisibility());
    }
}
