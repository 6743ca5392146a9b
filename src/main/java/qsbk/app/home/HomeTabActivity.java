package qsbk.app.home;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.IndexConfig;
import qsbk.app.R;
import qsbk.app.adolescent.AdolescentModeManager;
import qsbk.app.adolescent.AdolescentModeRemindActivity;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.ReviewUtils;
import qsbk.app.core.widget.TabIndex;
import qsbk.app.core.widget.TabIndexListener;
import qsbk.app.live.ui.fragment.LiveRankFragment;
import qsbk.app.live.ui.list.LiveHotListFragment;
import qsbk.app.live.ui.list.LiveNewListFragment;
import qsbk.app.live.ui.ovo.OneVsOneHelper;
import qsbk.app.live.ui.ovo.OvoGridFragment;
import qsbk.app.live.ui.ovo.OvoListFragment;

/**
 * The home screen: one page for each list that the app has, chosen by the extras {@code tab}
 * (the section, {@link ARouterConstants.Param.Home}) and {@code subTab} (a page's tab key).
 */
@Route(path = ARouterConstants.Path.Home.TAB)
public class HomeTabActivity extends BaseActivity {

    /** The route's keys: ARouter puts a route query's values into the extras only for declared keys. */
    @Autowired(name = ARouterConstants.Param.Home.TAB)
    String mTab;
    @Autowired(name = ARouterConstants.Param.Home.SUB_TAB)
    String mSubTab;

    private final List<Fragment> mPages = new ArrayList<>();
    private ViewPager mViewPager;

    /** The pages of the live section, in tab order. */
    protected List<Fragment> createPages() {
        List<Fragment> pages = new ArrayList<>();
        pages.add(new LiveHotListFragment());
        pages.add(new LiveNewListFragment());
        pages.add(new LiveRankFragment());
        pages.add(new OvoListFragment());
        pages.add(new OvoGridFragment());
        return pages;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_tab;
    }

    @Override
    protected void initView() {
    }

    /**
     * The start: the index config, the store-review state (checked as a splash does, without the
     * dialog) and the signed-in anchor's 1v1 status; then the pages.
     */
    @Override
    protected void initData() {
        IndexConfig.load();
        ReviewUtils.checkReviewStateIfNeed(this, null, true);
        OneVsOneHelper.checkOvoAnchorStatus(null);
        mPages.addAll(createPages());
        mViewPager = findViewById(R.id.home_pager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return mPages.get(position);
            }

            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getTabTitle(((TabIndexListener) mPages.get(position)).getTabIndex());
            }
        });
        TabLayout tabs = findViewById(R.id.home_tabs);
        tabs.setupWithViewPager(mViewPager);
        selectPage(getIntent());
    }

    /** Teen mode: the night hours open its reminder, otherwise the usage timer counts while this screen shows. */
    @Override
    protected void onResume() {
        super.onResume();
        if (AdolescentModeManager.INSTANCE.isInNight()) {
            AdolescentModeRemindActivity.launch(this, 3);
        } else {
            AdolescentModeManager.INSTANCE.startRecordUseTime();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdolescentModeManager.INSTANCE.stopRecordUseTime();
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectPage(intent);
    }

    /** The page named by {@code subTab}; without one, the section {@code tab=1v1} shows the 1v1 list. */
    private void selectPage(android.content.Intent intent) {
        String subTab = intent.getStringExtra(ARouterConstants.Param.Home.SUB_TAB);
        if (subTab == null && ARouterConstants.Param.Home.OVO.equals(intent.getStringExtra(ARouterConstants.Param.Home.TAB))) {
            subTab = TabIndex.OVO_LIST;
        }
        selectSubTab(subTab);
    }

    private void selectSubTab(String subTab) {
        for (int i = 0; subTab != null && i < mPages.size(); i++) {
            if (subTab.equals(((TabIndexListener) mPages.get(i)).getTabIndex())) {
                mViewPager.setCurrentItem(i, false);
                return;
            }
        }
    }

    private CharSequence getTabTitle(String tabIndex) {
        int id = getResources().getIdentifier("home_tab_" + tabIndex, "string", getPackageName());
        return id != 0 ? getString(id) : tabIndex;
    }
}
