/*
 * Shows two swipeable record pages under a tab strip, each page a WithdrawRecordFragment built
 * from its position. WithdrawPagerAdapter takes its count and fragments from getPageCount and
 * getPageFragment, so subclasses can change the pages there. The tab strip has its own fixed count
 * of two and its own titles. ViewPagerHelper.bind keeps the strip and pager in step, and tapping a
 * title moves the pager. Other code can call setTipsInfo to reveal a tip line that may open a web
 * page.
 */
package qsbk.app.pay.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.applog.tracker.Tracker;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.PageIndicatorHelper;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.ViewPagerHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import qsbk.app.pay.R;

@Route(path = ARouterConstants.Path.Pay.WITHDRAW_RECORD)
public class WithdrawRecordActivity extends BaseActivity {

    /**
     * Reached from the tab click listeners, which call setCurrentItem on it, so it is assigned
     * before the navigator is built.
     */
    protected ViewPager mPager;
    private MagicIndicator mTabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pay_withdraw_record_activity;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(getString(R.string.withdraw_record_title));

        WithdrawPagerAdapter mFriendsPagerAdapter = new WithdrawPagerAdapter(getSupportFragmentManager());
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(mFriendsPagerAdapter);
        // A limit of 2 keeps neighbouring pages alive, which with two pages means both fragments
        // stay created after the first load.
        mPager.setOffscreenPageLimit(2);
        // The adapter is also registered as a page listener, though its callbacks have empty
        // bodies.
        mPager.addOnPageChangeListener(mFriendsPagerAdapter);

        CommonNavigatorAdapter mTabsAdapter = new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // Tab count is fixed at 2, separately from getPageCount; a subclass that changes
                // the page count must change this too, or tabs and pages no longer match.
                return 2;
            }

            @Override
            public IPagerTitleView getTitleView(final Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new SimplePagerTitleView(getActivity());
                simplePagerTitleView.setId(index);
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setNormalColor(context.getResources().getColor(R.color.remix_color_3));
                simplePagerTitleView.setSelectedColor(context.getResources().getColor(R.color.remix_color_1));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        VdsAgent.onClick(this, v);
                        // index is captured as final, so each title moves the pager to its own
                        // page.
                        mPager.setCurrentItem(index);
                    }
                });

                simplePagerTitleView.setText(getPageTitle(index));

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                return PageIndicatorHelper.generateWithColorResId(context, R.color.remix_color_1);
            }

            // Position 0 gets the withdraw record title and any other position the exchange record
            // title.
            public CharSequence getPageTitle(int position) {
                if (position == 0) {
                    return getString(R.string.pay_withdraw_record);
                } else {
                    return getString(R.string.pay_exchange_record);
                }
            }
        };
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(mTabsAdapter);

        mTabs = findViewById(R.id.tabs);
        mTabs.setNavigator(commonNavigator);

        // Bound last, after both pager and navigator have adapters, so scroll and selection events
        // move the indicator.
        ViewPagerHelper.bind(mTabs, mPager);
    }

    protected int getPageCount() {
        return 2;
    }

    protected Fragment getPageFragment(int position) {
        return WithdrawRecordFragment.newInstance(position);
    }

    /**
     * Does nothing if the layout has no tv_info_msg. A click handler is added only when infoUrl is
     * non-empty, and a handler from an earlier call is not removed.
     */
    public void setTipsInfo(String tip, final String infoUrl) {
        TextView mTextView = findViewById(R.id.tv_info_msg);
        if (mTextView != null) {
            mTextView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mTextView, View.VISIBLE);
            mTextView.setText(tip);
            if (!TextUtils.isEmpty(infoUrl)) {
                mTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        VdsAgent.onClick(this, v);
                        WebActivity.launch(getActivity(), infoUrl);
                    }
                });
            }
        }
    }

    /**
     * As a FragmentStatePagerAdapter it may drop pages and recreate them through getItem, so
     * getPageFragment should return a new fragment on each call.
     */
    protected class WithdrawPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
        public WithdrawPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public Fragment getItem(int position) {
            return getPageFragment(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
