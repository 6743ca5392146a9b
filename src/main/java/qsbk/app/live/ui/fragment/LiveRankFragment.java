/*
 * Shows two gift-rank pages, sent and received, in a ViewPager under two tab labels whose selected
 * state follows the current page. Tab clicks and swipes both go through setPageSelectItem, and the
 * pager adapter creates each GiftRankFragment once and keeps it in a field. The fragment's own
 * visibility hint is passed on to both pages as onHiddenChanged.
 */
package qsbk.app.live.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.widget.TabIndexListener;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankData;

public class LiveRankFragment extends BaseFragment implements TabIndexListener {
    private ViewPager mPager;
    private TextView mSend;
    private TextView mReceiver;
    private GiftRankFragment mGiftSendFragment;
    private GiftRankFragment mGiftReceiveFragment;

    private GiftRankData mAnchorGiftRank;

    @Override
    protected int getLayoutId() {
        return R.layout.live_rank_fragment;
    }

    @Override
    protected void initView() {
        mSend = findViewById(R.id.week_rank_sended);
        mReceiver = findViewById(R.id.week_rank_received);

        // Each label selects its tab immediately and moves the pager; onPageSelected then sets the
        // same selection again.
        mSend.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            setPageSelectItem(0);
            mPager.setCurrentItem(0);
        });
        mReceiver.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            setPageSelectItem(1);
            mPager.setCurrentItem(1);
        });

        LiveRankPagerAdapter adapter = new LiveRankPagerAdapter(getChildFragmentManager());
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(adapter);
        // A limit of 2 keeps both pages alive, since the adapter has only two.
        mPager.setOffscreenPageLimit(2);
        // The adapter doubles as the page listener, so swiping also updates the tab labels.
        mPager.addOnPageChangeListener(adapter);
    }

    @Override
    protected void initData() {
        // Starts on the sent page with its label selected; initView must have run first, as mPager
        // is set there.
        mPager.setCurrentItem(0);
        setPageSelectItem(0);
    }

    /**
     * The hint can arrive before initView, while mPager is still null, and is then only passed to
     * super. instantiateItem returns each page fragment, creating it through getItem if needed, so
     * both pages learn they are hidden when this fragment is not visible to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mPager != null) {
            PagerAdapter adapter = mPager.getAdapter();
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    Fragment fragment = (Fragment) adapter.instantiateItem(mPager, i);
                    fragment.onHiddenChanged(!isVisibleToUser);
                }
            }
        }
    }

    /**
     * Clears both labels first so exactly one is selected for index 0 or 1; any other index leaves
     * neither selected.
     */
    private void setPageSelectItem(int index) {
        mSend.setSelected(false);
        mReceiver.setSelected(false);
        switch (index) {
            case 0:
                mSend.setSelected(true);
                break;
            case 1:
                mReceiver.setSelected(true);
                break;
        }
    }

    /**
     * Identifier returned to TabIndexListener callers for this tab.
     */
    @Override
    public String getTabIndex() {
        return "rank";
    }

    private class LiveRankPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public LiveRankPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        /**
         * Index 0 builds the sent list and 1 the received list, the latter also given
         * mAnchorGiftRank; other indexes return null. The cached fields make a later call for the
         * same index return the same instance.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;

            switch (i) {
                case 0:
                    if (mGiftSendFragment == null) {
                        mGiftSendFragment = GiftRankFragment.newInstance(1, null, false, 2, null);
                    }
                    fragment = mGiftSendFragment;
                    break;
                case 1:
                    if (mGiftReceiveFragment == null) {
                        mGiftReceiveFragment = GiftRankFragment.newInstance(2, null, false, 2, mAnchorGiftRank);
                    }
                    fragment = mGiftReceiveFragment;
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            setPageSelectItem(position);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }
}
