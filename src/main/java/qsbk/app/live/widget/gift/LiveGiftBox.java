/*
 * Implements the live-room gift panel: a ViewPager with one page per gift category (tabs come from
 * mItems), each page holding a paged RecyclerView grid of gifts, plus the user's level/experience
 * bar, a group-send count selector, a noble entry and a one-time tip for category 6, which the
 * code treats as the bag. Data flows from the inherited mItems list and the config cache through
 * getGiftList into each page's GiftBoxAdapter; pages are tagged with their position so
 * notifyDataSetChanged and showGift can find them again. Experience comes from requestBalance or
 * onUpdateLevel(int, int) and is drawn by onUpdateLevel, with a selected gift's experience
 * previewed as secondary progress. initGiftBox must run before the other methods, since it creates
 * mAdapter and mViewPager.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Triple;

import qsbk.app.core.ext.CommonExt;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.FormatUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ScaleTypeUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.DotView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftBoxAdapter;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.helper.LevelHelper;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.widget.ExpProgressView;
import qsbk.app.live.widget.gridpager.GridPagerLayoutManager;
import qsbk.app.live.widget.gridpager.GridPagerSnapHelper;

/**
 * 底部礼物盒子 可以查看背包
 */
public class LiveGiftBox extends GiftBox {
    private static final String TAG = "LiveGiftBox";

    /**
     * Background image view; filled with the configured picture one second after initialisation
     * and recoloured by switchBgCorner.
     */
    protected SimpleDraweeView bgGiftBox;

    /**
     * Shows the chosen group-send count; its text is parsed back by getSendCount, and it is hidden
     * when the current gift cannot be group-sent.
     */
    protected TextView tvSendCount;
    private TextView tvLevelProgress;
    private ExpProgressView expProgressView;
    protected TextView tvExp;
    private TextView tvUserLevel;

    private ImageView ivNoble;

    /**
     * Set by setRefreshWhenSelectBag; consumed and cleared the next time category 6 becomes the
     * selected page.
     */
    private boolean mRefreshWhenSelectBag = false;

    private ViewPager mViewPager;
    /**
     * Id of the category on the selected page; stays 0 until the first onPageSelected, which is
     * why tryToGetCurrentCategoryId falls back to the pager position.
     */
    private long mCurrentCategoryId;

    private View mGiftBagTips;

    private TabLayout mTabLayout;
    private GiftPagerAdapter mAdapter;

    /**
     * Level state drawn by onUpdateLevel: current experience, experience needed for the level, and
     * the preview added by a selected gift.
     */
    private int mLevelExpProgress = 0;
    private int mLevelExpMax = 100;
    private int mLevelExpAdd = 0;

    public LiveGiftBox(Context context) {
        super(context);
    }

    public LiveGiftBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveGiftBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_gift_box;
    }

    @Override
    protected void initGiftBox() {
        // Views are looked up here rather than in the constructors, so every field below is null
        // until the base class calls this method.
        bgGiftBox = findViewById(R.id.bg_gift_box);
        expProgressView = findViewById(R.id.exp_user_exp);
        tvLevelProgress = findViewById(R.id.tv_level_progress);
        tvExp = findViewById(R.id.tv_exp);
        tvUserLevel = findViewById(R.id.tv_user_lv);

        ivNoble = findViewById(R.id.iv_noble);
        ivNoble.setVisibility(VISIBLE);

        ivNoble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                VdsAgent.onClick(this, v);
                // The hosting Context must be a LiveBaseActivity; the cast throws otherwise.
                NobleActivity.launch(getContext(), ((LiveBaseActivity) getContext()).getAnchor());
            }
        });

        mGiftBagTips = findViewById(R.id.gift_bag_tips);

        mAdapter = new GiftPagerAdapter(getGiftType());
        mViewPager = findViewById(R.id.gift_pager);
        // Keeps the selected page plus one neighbour on each side alive, so notifyDataSetChanged
        // and the page-selection loop only ever touch those few children.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Casts assume every entry of mItems is a GiftCategory, and position indexes
                // mItems directly, matching the pager adapter's page order.
                mCurrentCategoryId = ((GiftCategory) mItems.get(position)).id;
                // 首次打开背包页面,对标签做特殊处理
                if (mCurrentCategoryId == 6L && mGiftBagTips.getVisibility() == VISIBLE) {
                    mGiftBagTips.setVisibility(GONE);
                    VdsAgent.onSetViewVisibility(mGiftBagTips, GONE);
                    PreferenceUtils.instance().putBoolean("live_gift_bag_tips_showed", true);
                }

                // 需要刷新背包时重新刷新界面
                if (mRefreshWhenSelectBag && mCurrentCategoryId == 6L) {
                    mRefreshWhenSelectBag = false;
                    // A full pager refresh rebuilds every live page (getItemPosition returns
                    // POSITION_NONE), so category 6 is reloaded with current counts.
                    mAdapter.notifyDataSetChanged();
                } else {
                    // 滚动页面清除选中状态
                    for (int i = 0; i < mViewPager.getChildCount(); i++) {
                        View tabRoot = mViewPager.getChildAt(i);
                        if (tabRoot != null) {
                            View view = tabRoot.findViewById(R.id.recycler_view);
                            if (view instanceof RecyclerView) {
                                RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
                                if (adapter instanceof GiftBoxAdapter) {
                                    ((GiftBoxAdapter) adapter).clearGiftCheck(mCurrentGift);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mTabLayout = findViewById(R.id.tab_layout);
        mTabLayout.setupWithViewPager(mViewPager);

        //初始化背包开关
        mBalanceSwitchOn = PreferenceUtils.instance().getInt("config_gift_package_on", 0) == 1;

        tvSendCount = findViewById(R.id.tv_send_count);
        tvSendCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                VdsAgent.onClick(this, v);
                LiveBaseActivity context = (LiveBaseActivity) getContext();
                // Toggles the count popup owned by the activity: a first tap opens the option list
                // anchored to this view, a second tap closes it.
                if (!context.isPopupListViewShowing()) {
                    context.mGiftSendPresenter.showSendCountOptionList(v);
                } else {
                    context.hidePopupListView();
                }
            }
        });
        //延迟加载背景图片
        postDelayed(new Runnable() {
            @Override
            public void run() {
                String pictureUrl = ConfigInfoUtil.instance().getGiftBoxBackground();
                if (!TextUtils.isEmpty(pictureUrl)) {
                    bgGiftBox.getHierarchy().setActualImageScaleType(ScaleTypeUtils.ScaleTypeFitXBottom.INSTANCE);
                    bgGiftBox.setImageURI(pictureUrl);
                }
            }
        }, 1000);
    }

    public long getCurrentCategoryId() {
        return mCurrentCategoryId;
    }

    /**
     * Asks for category 6 to be rebuilt the next time its page is selected.
     */
    public void setRefreshWhenSelectBag() {
        mRefreshWhenSelectBag = true;
    }

    @Override
    public void setGiftType(int giftType) {
        super.setGiftType(giftType);
        // Only pages created from now on receive the new type; existing pages keep the one given
        // to them in instantiateItem.
        mAdapter.setGiftType(getGiftType());
    }

    @Override
    public void onGiftItemClick(int position, GiftData item) {
        super.onGiftItemClick(position, item);
        // Previews the experience the selected gift would add; deselecting (item.selected false)
        // clears the preview by passing 0.
        onUpdateSendGiftExp(item.selected ? (int) item.getExpr() : 0);
        mCurrentGiftPosition = position;
    }

    private int mCurrentGiftPosition;

    public int getCurrentGiftPosition() {
        return mCurrentGiftPosition;
    }

    @Override
    protected int getGiftCategory() {
        return tryToGetCurrentCategoryId();
    }

    /**
     * Returns the selected category id, or, before any page selection, the id of the category at
     * the pager's current position; if mItems is empty or the lookup fails the exception is
     * swallowed and 0 is returned. The long id is narrowed to int.
     */
    public int tryToGetCurrentCategoryId() {
        long categoryId = mCurrentCategoryId == 0L ? 0L : mCurrentCategoryId;
        if (categoryId == 0L) {
            try {
                int index = mViewPager.getCurrentItem();
                categoryId = ((GiftCategory) mItems.get(index)).id;
            } catch (Exception ignored) {
            }
        }
        return (int) categoryId;
    }

    /**
     * 发送礼物后的经验值
     *
     * @param exp 经验值
     */
    public void onUpdateSendGiftExp(int exp) {
        // Positive values show "+N" and extend the secondary progress past the current experience;
        // zero or negative clears the label and collapses secondary progress back to the current
        // value.
        mLevelExpAdd = exp;
        if (mLevelExpAdd > 0) {
            tvExp.setText(String.format("+%s", mLevelExpAdd));
            expProgressView.setSecondaryProgress(mLevelExpProgress + mLevelExpAdd);
        } else {
            tvExp.setText("");
            expProgressView.setSecondaryProgress(mLevelExpProgress);
        }
    }

    /**
     * 更新礼物
     */
    @Override
    public void notifyDataSetChanged(boolean force) {
        // Records force in mForceRefresh. While the box is hidden nothing is redrawn and
        // mGiftResSyncCompleted is set true; when shown, live pages are refreshed and the flag is
        // set false at the end.
        LogUtils.d(TAG, "notifyDataSetChanged force " + force + ", showing " + isShowing());
        mForceRefresh = force;
        if (mAdapter == null || !isShowing()) {
            mGiftResSyncCompleted = true;
            return;
        }
        // Only pages the pager currently holds (at most three, given the offscreen limit) are
        // updated; pages built later read fresh data in instantiateItem anyway.
        if (mViewPager.getChildCount() > 0) {
            for (int i = 0; i < mViewPager.getChildCount(); i++) {
                View tabRoot = mViewPager.getChildAt(i);
                if (tabRoot == null || tabRoot.getTag() == null) {
                    LogUtils.e(TAG, "notifyDataSetChanged pager " + i + " view root is null");
                    continue;
                }
                // The tag holds the page position set in instantiateItem, not a category id, so
                // getGiftList below receives the index into mItems it expects.
                int categoryId = (int) tabRoot.getTag();
                LogUtils.e(TAG, "notifyDataSetChanged pager " + categoryId + " found");
                RecyclerView recyclerView = tabRoot.findViewById(R.id.recycler_view);
                if (recyclerView == null) {
                    LogUtils.e(TAG, "notifyDataSetChanged pager " + categoryId + " recyclerView is null");
                    continue;
                }
                GiftBoxAdapter adapter = (GiftBoxAdapter) recyclerView.getAdapter();
                if (adapter != null) {
                    if (force) {
                        // A forced refresh replaces the adapter's own list contents in place so
                        // the adapter keeps the same list instance; without force only a redraw is
                        // requested.
                        List<Object> items = adapter.getItems();
                        if (items != null) {
                            items.clear();
                            items.addAll(getGiftList(categoryId));
                            LogUtils.e(TAG, "notifyDataSetChanged pager " + categoryId + " adapter refresh items");
                        } else {
                            LogUtils.e(TAG, "notifyDataSetChanged pager " + categoryId + " adapter items is null");
                        }
                    }
                    adapter.notifyDataSetChanged();
                    LogUtils.e(TAG, "notifyDataSetChanged pager " + categoryId + " adapter notify data set changed");
                } else {
                    LogUtils.e(TAG, "notifyDataSetChanged pager " + categoryId + " adapter is null");
                }
            }
        } else {
            // mViewPager中还没有child时直接刷新adapter
            LogUtils.e(TAG, "notifyDataSetChanged pager is empty");
            // With no pages created yet, the pager adapter is notified directly so that pages get
            // instantiated.
            mAdapter.notifyDataSetChanged();
        }
        mGiftResSyncCompleted = false;
    }

    @Override
    protected void requestBalance() {
        // Besides the inherited balance request, also fetches the user's level and experience for
        // the current user id.
        super.requestBalance();
        //请求用户等级经验
        NetRequest.getInstance().get("https://live.example/user/expr", new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", UserInfoProviderHelper.getUserIdStr());
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Response fields: "l" is stored as the user's level, "a" as the experience needed
                // for the level and "e" as the current experience.
                int level = response.getSimpleDataInt("l");//等级
                AppUtils.getInstance().getUserInfoProvider().setLevel(level);

                mLevelExpMax = response.getSimpleDataInt("a");// 升级需要的经验值
                mLevelExpProgress = response.getSimpleDataInt("e");
                onUpdateLevel();
            }
        }, "my_level", true);
    }

    @Override
    public void setBalanceView(long balance, long giftBalance) {
        super.setBalanceView(balance, giftBalance);
        // Redraws the level block whenever the balance is redrawn, using the last known experience
        // values.
        onUpdateLevel();
    }

    public void onUpdateLevel() {
        int level = AppUtils.getInstance().getUserInfoProvider().getLevel();
        LevelHelper.setLevelText(tvUserLevel, level, true);

        // Primary progress is current experience out of the level maximum; secondary progress adds
        // any previewed gift experience.
        expProgressView.setMax(mLevelExpMax);
        expProgressView.setProgress(mLevelExpProgress);
        expProgressView.setSecondaryProgress(mLevelExpProgress + mLevelExpAdd);

        //升级还需要的经验值
        long needUp = mLevelExpMax - mLevelExpProgress;
        if (needUp >= 100000000) {//大于1亿，单位：亿
            float value = needUp / 100000000f;
            tvLevelProgress.setText(AppUtils.getString(R.string.live_gift_upgrade_yi, FormatUtils.formatDecimal(value)));
        } else if (needUp >= 10000) {//大于1万，单位：万
            float value = needUp / 10000f;
            tvLevelProgress.setText(AppUtils.getString(R.string.live_gift_upgrade_wan, FormatUtils.formatDecimal(value)));
        } else {
            tvLevelProgress.setText(AppUtils.getString(R.string.live_gift_upgrade, needUp));
        }
    }

    /**
     * Applies experience values pushed from elsewhere without a network request; the level number
     * itself still comes from the user info provider.
     */
    public void onUpdateLevel(int exp, int maxExp) {
        mLevelExpProgress = exp;
        mLevelExpMax = maxExp;
        onUpdateLevel();
    }

    @Override
    public void switchBgCorner(boolean isFullScreen) {
        // Full screen uses the drawable background; otherwise a plain colour is used.
        bgGiftBox.setBackgroundResource(isFullScreen ? R.drawable.live_gift_box_bg : R.color.live_gift_box_bg);
    }

    @Override
    protected void setGiftSendBtnBg() {
        super.setGiftSendBtnBg();
        // The count selector is shown only when a gift is selected and that gift allows group
        // sending.
        int visibility = mCurrentGift != null && mCurrentGift.canGroupSend() ? VISIBLE : GONE;
        tvSendCount.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(tvSendCount, visibility);
    }

    /**
     * 连送选择更新
     */
    public void onUpdateSendCount(String count) {
        tvSendCount.setText(count);
    }

    /**
     * 获取连击数量
     */
    public int getSendCount() {
        String sendCount = tvSendCount.getText().toString();
        // Any text containing a non-digit falls back to a count of 1.
        return TextUtils.isDigitsOnly(sendCount) ? Integer.parseInt(sendCount) : 1;
    }

    /**
     * Builds the gift list for the category at index classId of mItems; an out-of-range index or
     * null category yields an empty list.
     */
    private List<Object> getGiftList(int classId) {
        List<Object> dataList = new ArrayList<>();
        if (classId < 0 || classId >= mItems.size()) {
            return dataList;
        }
        GiftCategory category = (GiftCategory) mItems.get(classId);
        if (category == null) {
            return dataList;
        }
        ConfigInfoUtil configInstance = getConfigInstance();
        if (category.order != null) {
            // With no current gift the selected id is 0, so no item ends up marked selected.
            long selectedId = mCurrentGift != null ? mCurrentGift.getId() : 0L;
            for (Long id : category.order) {
                GiftData giftData = configInstance.getGiftDataById(id);
                if (giftData != null) {
                    //免费礼物或背包下数量为0则不显示
                    if ((giftData.isFreeGift() || category.id == 6L) && configInstance.getGiftCountById(giftData.getId()) == 0) {
                        //去掉无效的选择项,取消连送按钮的显示
                        if (giftData.getId() == selectedId) {
                            mCurrentGift = null;
                            setGiftSendBtnBg();
                        }
                        continue;
                    }
                    // Sets each gift's selected flag so the grid shows the current selection after
                    // a rebuild.
                    giftData.selected = giftData.getId() == selectedId;
                    dataList.add(giftData);
                }
            }
        }
        // Special gifts whose classify_id matches this category are inserted at the front; each is
        // inserted at index 0, so later ones end up ahead of earlier ones, and gifts already in
        // the list are skipped.
        if (mSpecialGifts != null) { // add special gift
            for (GiftData specialGift : mSpecialGifts) {
                if ((long) specialGift.classify_id == category.id) {
                    GiftData giftData = configInstance.getGiftDataById(specialGift.gd);
                    if (giftData != null && !dataList.contains(giftData)) {
                        dataList.add(0, giftData);
                    }
                }
            }
        }
        return dataList;
    }

    /**
     * 显示需要切换到特定分类的礼物
     *
     * @param category category id
     */
    public void show(long category) {
        // Opens the box and switches to the page of the given category; an id not found in mItems,
        // or one already current, leaves the page unchanged.
        super.show();
        if (mCurrentCategoryId != category) {
            for (int i = 0; i < mItems.size(); i++) {
                if (category == ((GiftCategory) mItems.get(i)).id) {
                    mViewPager.setCurrentItem(i);
                    break;
                }
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Until the tip has been dismissed, it is shown over the tab of the first category 6 entry
        // that has at least one gift in its order.
        if (!PreferenceUtils.instance().getBoolean("live_gift_bag_tips_showed", false)) {
            for (int i = 0; i < mItems.size(); i++) {
                GiftCategory category = (GiftCategory) mItems.get(i);
                if (category.id == 6L && category.order != null && !category.order.isEmpty()) {
                    // The tab view is taken as the i-th child of the tab strip, matching the
                    // category's index in mItems.
                    View view = ((ViewGroup) mTabLayout.getChildAt(0)).getChildAt(i);
                    // Positioning waits 100 ms and uses the tab's on-screen coordinates: the left
                    // margin is the tab's x minus 8 dp, and the bottom margin is screen height
                    // minus the tab's top y minus 10 dp.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (view != null) {
                                int[] location = new int[2];
                                view.getLocationOnScreen(location);
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mGiftBagTips.getLayoutParams();
                                layoutParams.leftMargin = location[0] - WindowUtils.dp2Px(8);
                                layoutParams.bottomMargin = WindowUtils.getScreenExactHeight() - location[1] - WindowUtils.dp2Px(10);
                                mGiftBagTips.setLayoutParams(layoutParams);
                                mGiftBagTips.setVisibility(VISIBLE);
                                VdsAgent.onSetViewVisibility(mGiftBagTips, VISIBLE);
                            }
                        }
                    }, 100);
                    break;
                }
            }
        }
    }

    /**
     * 定位并选中指定礼物
     * @param giftId 指定要展示的giftId
     */
    public void showGift(long giftId) {
        if (mViewPager == null) {
            return;
        }
        // The config lookup returns the category id, the pager page index and the index inside
        // that page's list; a missing entry or page index -1 just opens the box on its current
        // page.
        Triple<Long, Integer, Integer> triple = getConfigInstance().getLiveGiftIndexById(giftId);
        if (triple == null) {
            show();
            return;
        }
        Long cid = triple.getFirst(); //categoryId
        int vid = triple.getSecond(); //viewPagerId
        int rid = triple.getThird();  //recyclerViewIndex
        if (vid == -1) {
            show();
            return;
        }
        show(cid);

        // After a 100 ms delay the page is found by its position tag and the gift is checked and
        // scrolled to; exceptions are only printed. The lambda returns null to satisfy the
        // callback's return type.
        CommonExt.postDelayedSafely(this, this, 100, () -> {
            try {
                View view = mViewPager.findViewWithTag(vid);
                if (view == null) {
                    return null;
                }
                RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
                GiftBoxAdapter adapter = (GiftBoxAdapter) recyclerView.getAdapter();
                if (adapter == null) {
                    return null;
                }
                adapter.giftCheckAndScrollTo(getConfigInstance().getGiftDataById(giftId));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        });
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public GiftPagerAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Supplies one page per category in mItems; each page is an inflated layout holding a paged
     * gift grid and a dot indicator, tagged with its position.
     */
    private class GiftPagerAdapter extends PagerAdapter {

        private int mGiftType;

        public GiftPagerAdapter(int giftType) {
            mGiftType = giftType;
        }

        public void setGiftType(int giftType) {
            mGiftType = giftType;
        }

        @Override
        public int getItemPosition(Object object) {
            // 返回POSITION_NONE，使notifyDataSetChanged时重建页面
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Out-of-range positions get an empty title instead of throwing.
            return position >= 0 && position < mItems.size() ? ((GiftCategory) mItems.get(position)).name : "";
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtils.d(TAG, "destroyItem " + position);
            // The page view itself is the key object returned by instantiateItem, so it is removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtils.d(TAG, "instantiateItem " + position);
            View root = LayoutInflater.from(getContext()).inflate(R.layout.live_gift_box_item, null);
            root.setTag(position);

            DotView dotView = root.findViewById(R.id.dot_view);
            dotView.setDotNormal(R.drawable.live_giftbox_dot_normal);
            dotView.setDotSelected(R.drawable.live_giftbox_dot_selected);

            // Dot indicator updates are posted to the dot view so they run on its next
            // message-loop pass instead of inside the layout manager's callback.
            GridPagerLayoutManager layoutManager = new GridPagerLayoutManager(2, 4, 1);
            layoutManager.setOnPageChangeListener(new GridPagerLayoutManager.OnPageChangeListener() {

                @Override
                public void onPageSizeChanged(final int pageSize) {
                    dotView.post(new Runnable() {
                        @Override
                        public void run() {
                            dotView.setDotCount(pageSize);
                        }
                    });
                }

                @Override
                public void onPageSelect(final int pageIndex) {
                    dotView.post(new Runnable() {
                        @Override
                        public void run() {
                            dotView.setSelectedDot(pageIndex);
                        }
                    });
                }
            });
            // Page data is built from the position, so page order must match mItems order.
            List<Object> dataList = getGiftList(position);
            GiftBoxAdapter giftBoxAdapter = new GiftBoxAdapter(getContext(), dataList);
            giftBoxAdapter.setOnGiftItemClickListener(LiveGiftBox.this);
            giftBoxAdapter.setGiftType(mGiftType);

            RecyclerView recyclerView = root.findViewById(R.id.recycler_view);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(giftBoxAdapter);
            recyclerView.setHasFixedSize(true);
            // Item clicks go back to LiveGiftBox.onGiftItemClick; a snap helper is attached so the
            // grid scrolls page by page.
            giftBoxAdapter.attachRecyclerView(recyclerView);
            AppUtils.weakenRecyclerViewAnimations(recyclerView);
            new GridPagerSnapHelper().attachToRecyclerView(recyclerView);
            //附加标识，以便更新礼物列表
            root.setTag(position);

            // The page is attached to the container here, as the PagerAdapter contract requires,
            // and returned as its own key object.
            container.addView(root);
            return root;
        }
    }
}
