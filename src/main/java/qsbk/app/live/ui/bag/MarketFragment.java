/*
 * Builds the tabbed goods screen for either the shop or the backpack. The page kind comes from the
 * fragment's arguments and picks one of two URL lists, and each tab becomes a MarketListFragment
 * for one URL of that list. Tab titles come from one shared title list indexed by position.
 */
package qsbk.app.live.ui.bag;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import qsbk.app.live.R;

/**
 * The shop or the backpack: one tab of goods ({@link MarketListFragment}) per category.
 */
public class MarketFragment extends BaseEnterAnimContainerFragment {

    /**
     * Four shop categories; their order matches the first four entries of TITLES.
     */
    private static final String[] MALL_URLS = {
            "https://api.example/v2/mall/avatar/frame", "https://api.example/v2/mall/chat/effect",
            "https://api.example/v2/mall/join/scene", "https://api.example/v2/mall/props"};
    /**
     * Five backpack categories, one more than the shop, so only the backpack shows the last title
     * of TITLES.
     */
    private static final String[] BACKPACK_URLS = {
            "https://api.example/v2/backpack/avatar/frame", "https://api.example/v2/backpack/chat/effect",
            "https://api.example/v2/backpack/join/scene", "https://api.example/v2/backpack/props",
            "https://api.example/v2/backpack/medal"};
    /**
     * Indexed by tab position on both pages; the shop reaches only the first four, since its URL
     * list is shorter.
     */
    private static final int[] TITLES = {R.string.market_avatar_frame, R.string.market_chat_effect,
            R.string.market_join_scene, R.string.market_props, R.string.market_medal};

    public static MarketFragment newInstance(boolean isBackpackPage) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_backpack_page", isBackpackPage);
        MarketFragment fragment = new MarketFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market_tabs;
    }

    @Override
    protected void initView() {
        // Missing arguments count as the shop, not the backpack.
        boolean isBackpackPage = getArguments() != null && getArguments().getBoolean("is_backpack_page");
        String[] urls = isBackpackPage ? BACKPACK_URLS : MALL_URLS;
        ViewPager pager = findViewById(R.id.market_pager);
        // With this behavior only the visible tab is resumed; the other tabs are held at a lower
        // lifecycle state.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public Fragment getItem(int position) {
                return MarketListFragment.newInstance(urls[position], isBackpackPage);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.market_tabs)).setupWithViewPager(pager);
    }

    @Override
    protected void initData() {
    }
}
