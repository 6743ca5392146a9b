/*
 * Sets up a titled screen with two tabs over a pager: position 0 is the user level page and
 * position 1 the anchor level page, with matching tab titles.
 */
package qsbk.app.live.ui.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.material.tabs.TabLayout;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

/**
 * The level page ({@code /live/level}): the user's level and the anchor's level, one tab each.
 */
@Route(path = ARouterConstants.Path.Live.LEVEL)
public class LiveLevelActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_level;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(R.string.level_title);
        ViewPager pager = findViewById(R.id.level_pager);
        // Uses the activity's fragment manager since the pages sit directly in this activity; only
        // the visible tab is resumed.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                // Fixed at two; getItem and getPageTitle treat any position other than 0 as the
                // anchor tab.
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new UserLevelFragment() : new AnchorLevelFragment();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.level_user : R.string.level_anchor);
            }
        });
        ((TabLayout) findViewById(R.id.level_tabs)).setupWithViewPager(pager);
    }

    @Override
    protected void initData() {
    }
}
