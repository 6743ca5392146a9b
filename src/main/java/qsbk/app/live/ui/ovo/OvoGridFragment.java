/*
 * Shows a paged grid of one-on-one items in a pull-to-refresh list, with a banner header and an
 * entry tile added to the first page only. The refresh list drives loading through the listener
 * built in initData: it asks for request parameters, hands each response to onRequestSuccess to
 * become items, and builds the grid adapter whose taps lead to a video list, a user page or the
 * one-on-one detail screen after a permission check. Forced refreshes happen when the tab becomes
 * visible with empty or stale data, on tab taps at the top, and from a timer every minute while
 * visible; each first passes a login and network check. After a load finishes, a one-time
 * highlight guide may point at the entry tile, driven by delayed runnables posted on the
 * RecyclerView.
 */
package qsbk.app.live.ui.ovo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import qsbk.app.core.map.LocationDelegate;
import qsbk.app.core.model.Banner;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.OvoEntry;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.stat.StatServiceHelper;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.BannerUtils;
import qsbk.app.core.utils.CollectionHelper;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.BannerView;
import qsbk.app.core.widget.EmptyPlaceholderViewNew;
import qsbk.app.core.widget.OnTabClickListener;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.TabIndexListener;
import qsbk.app.live.R;
import qsbk.app.live.adapter.OvoAdapter;
import qsbk.app.live.adapter.OvoGridAdapter;
import qsbk.app.live.stat.OvoStat;
import qsbk.app.live.utils.GuideHelper;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.live.utils.RecyclerViewScrollHelper;
import qsbk.app.live.widget.BorderSpaceItemDecoration;
import qsbk.app.live.widget.live.LivePermissionDialog;

public class OvoGridFragment extends BaseFragment implements EmptyPlaceholderViewNew.OnEmptyClickListener, OnTabClickListener, TabIndexListener {
    /**
     * 60 * 1000 = 60000 ms, used both as the staleness threshold in forceRefreshIfNeed and as the
     * delay and period of the timer task.
     */
    private static final long TIME_LIMIT_TO_REFRESH = 60 * 1000;
    private static final String TAG = "OvoListFragment";
    /**
     * Passed to the permission dialog; onActivityResult replays the pending start only for this
     * code with RESULT_OK.
     */
    private static final int REQ_CODE_PERMISSION = 12031;
    private RecyclerView mRecyclerView;
    private RefreshRecyclerView<OvoAdapter.OvoItemEntity> mRefreshRecyclerView;
    private final List<Banner> mBanners = new ArrayList<>();
    /**
     * Set only when the tab turns invisible; it starts at 0, so the first visible check finds the
     * data stale whatever is loaded.
     */
    private long mLastTime;
    /**
     * Non-null exactly while a task is scheduled; cancelRefreshTask resets it so
     * scheduleRefreshTask can build a new one.
     */
    private TimerTask mRefreshTask;
    /**
     * One Timer serves the whole fragment; after onDestroy cancels it, schedule throws
     * IllegalStateException, which scheduleRefreshTask catches.
     */
    private final Timer mRefreshTimer = new Timer();
    private final LocationDelegate mLocationDelegate = new LocationDelegate(getLifecycle());
    private BannerView mBannerView;
    /**
     * Non-null once a guide has been shown and not reset; guideOvo refuses to start another while
     * it is set.
     */
    private Controller mGuideOvoController;
    private Runnable mGuideScrollToTopRunnable;
    private Runnable mGuideRunnable;
    private RecyclerViewScrollHelper mGuileScrollHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ovo_grid;
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = findViewById(R.id.ovo_list_frag_rrv);
    }

    @Override
    protected void initData() {
        // Must run before initRecyclerView, since the scroll helper there wraps mRecyclerView.
        mRecyclerView = mRefreshRecyclerView.getRecyclerView();
        initRecyclerView();
        mRefreshRecyclerView.setRefreshTag(TAG);
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshLogicListener<OvoAdapter.OvoItemEntity>() {
            @Override
            public String getRequestUrl() {
                return "https://api.live-app.example/v1/onematch/list";
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> map = new HashMap<>();
                map.put("source", UserInfoProviderHelper.getUserOriginStr());
                map.put("source_id", UserInfoProviderHelper.getUserIdStr());
                // Page size of 20 items per request.
                map.put("count", "20");
                // The city is read on every request, so a location resolved later is picked up by
                // the next refresh.
                String city = mLocationDelegate.getCity();
                LogUtils.d(TAG, "initData:::getRequestParams: city = %s", city);
                map.put("location", city);
                return map;
            }

            @Override
            public List<OvoAdapter.OvoItemEntity> onSuccess(BaseResponse response) {
                return OvoGridFragment.this.onRequestSuccess(response);
            }

            @Override
            public RecyclerView.Adapter<?> getAdapter(List<OvoAdapter.OvoItemEntity> list) {
                // Inside this anonymous listener, getTag() resolves to the listener's own method,
                // so the adapter and the click stat receive "1v1" rather than the fragment's tag.
                final OvoGridAdapter adapter = new OvoGridAdapter(list, getTag());
                // The item is looked up again from current data by position, so a click after the
                // list changed acts on what is now there; a null lookup is ignored.
                adapter.setOnItemClickListener((adapter1, view, position) -> {
                    List<OvoAdapter.OvoItemEntity> data = OvoGridFragment.this.getData();
                    OvoAdapter.OvoItemEntity oneVsOne = CollectionHelper.get(data, position);
                    if (oneVsOne == null) {
                        return;
                    }
                    // Entry tiles go to clickOvoEntry; one-on-one items open the video list when
                    // they carry a show video, otherwise the author's page, and both of these
                    // routes log a list click.
                    if (oneVsOne.isOvoEntry()) {
                        OvoGridFragment.this.clickOvoEntry();
                    } else if (oneVsOne.isOvo()) {
                        OneVsOne ovo = oneVsOne.getOvo();
                        if (!TextUtils.isEmpty(ovo.showVideoUrl)) {
                            navToShowVideoListPage(data, position);
                        } else {
                            AppUtils.getInstance().getUserInfoProvider().toUserPage(getActivity(), ovo.author);
                            StatServiceHelper.get().onUserClickEvent(ovo.author, getTag());
                        }
                        OvoStat.statOvoListClick(position, oneVsOne.getOvo().getOriginId(), oneVsOne.getOvo().author.name);
                    }
                });
                // Child-view clicks only start a one-on-one session, and only for real one-on-one
                // items, never for entry tiles.
                adapter.setOnItemChildClickListener((adapter1, view, position) -> {
                    List<OvoAdapter.OvoItemEntity> data = OvoGridFragment.this.getData();
                    OvoAdapter.OvoItemEntity oneVsOne = CollectionHelper.get(data, position);
                    if (view == null) {
                        return;
                    }
                    if (oneVsOne == null || !oneVsOne.isOvo()) {
                        return;
                    }
                    OvoGridFragment.this.startOvo(oneVsOne.getOvo());
                });
                return adapter;
            }

            @Override
            public String getTag() {
                return "1v1";
            }

            @Override
            public void onFinished() {
                // Every finished load, first page or not, gives the guide another chance to
                // appear.
                OvoGridFragment.this.guideOvo();
            }
        });
    }

    /**
     * The full list and tapped position are stored statically on the target activity before
     * routing; only the current page number travels in the route.
     */
    private void navToShowVideoListPage(List<OvoAdapter.OvoItemEntity> list, int position) {
        OvoShowVideoListActivity.cacheOvoList(list, position);
        ARouter.getInstance().build("/ovo/showvideolist")
                .withInt("page", mRefreshRecyclerView.getPage())
                .navigation(getContext());
    }

    private void initRecyclerView() {
        // 5dp of spacing between grid cells via the item decoration.
        int space = WindowUtils.dp2Px(5);
        mRefreshRecyclerView.getRecyclerView().addItemDecoration(new BorderSpaceItemDecoration(space));
        mGuileScrollHelper = new RecyclerViewScrollHelper(mRecyclerView);
    }

    /**
     * Item waiting for permissions; kept across the permission dialog so onActivityResult can
     * start it.
     */
    private OneVsOne mOvo;

    /**
     * Missing any permission stores the item and shows the dialog instead of routing. With all
     * granted, items that carry a show video get showType 2 before the detail screen opens with
     * type 1.
     */
    private void startOvo(OneVsOne ovo) {
        if (!isOvoPermissionsGrant()) {
            mOvo = ovo;
            LivePermissionDialog.show(getActivity(), getString(R.string.one_vs_one_entry_title), false, REQ_CODE_PERMISSION);
        } else {
            if (!TextUtils.isEmpty(ovo.showVideoUrl)) {
                ovo.showType = 2;
            }
            ARouter.getInstance().build("/ovo/detail")
                    .withSerializable("data", ovo)
                    .withInt("type", 1)
                    .withString("from", "1V1")
                    .withTransition(R.anim.roll_up, R.anim.still_when_down)
                    .navigation(getActivity());
        }
    }

    private boolean isOvoPermissionsGrant() {
        // All three of camera, microphone and external storage must be granted; any one missing
        // returns false.
        return PermissionUtils.checkPermission(getActivity(), Manifest.permission.CAMERA)
                && PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                && PermissionUtils.checkPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * No user means no action. A user with undefined gender is sent to the gender picker with the
     * detail route as its next target; others open the detail screen directly.
     */
    private void clickOvoEntry() {
        User user = UserInfoProviderHelper.getUser();
        if (user == null) {
            LogUtils.d(TAG, "clickOvoEntry: user is null, return");
            return;
        }
        if (user.isUndefinedGender()) {
            ARouter.getInstance().build("/live/gender/picker")
                    .withString("next", "/ovo/detail")
                    .withString("next_from", "ovo_list_entry")
                    .withTransition(R.anim.anim_scale_in, R.anim.still_when_down)
                    .navigation(getActivity());
        } else {
            ARouter.getInstance().build("/ovo/detail")
                    .withInt("type", 1)
                    .withString("from", "ovo_list_entry")
                    .withTransition(R.anim.roll_up, R.anim.still_when_down)
                    .navigation(getActivity());
        }
    }

    /**
     * Banners are replaced only when the first page loads. Feed items already in loaded data are
     * dropped, e.g. an item from page 1 that reappears on page 2 is skipped, and the entry tile is
     * then spliced in.
     */
    protected List<OvoAdapter.OvoItemEntity> onRequestSuccess(BaseResponse response) {
        if (mRefreshRecyclerView.isFirstPage()) {
            List<Banner> banners = BaseResponseExKt.getListResponse(response, "banners", new TypeToken<List<Banner>>() {
            });
            addBanner(banners);
        }
        List<OvoAdapter.OvoItemEntity> list = new ArrayList<>();
        List<OneVsOne> feeds = BaseResponseExKt.getListResponse(response, "feeds", new TypeToken<List<OneVsOne>>() {
        });
        if (CollectionHelper.isNotNullAndEmpty(feeds)) {
            for (OneVsOne ovo : feeds) {
                if (!OvoAdapter.contains(getData(), ovo)) {
                    list.add(OvoAdapter.OvoItemEntity.wrap(ovo));
                }
            }
        }
        addOvoEntry(response, list);
        return list;
    }

    private void addOvoEntry(BaseResponse response, List<OvoAdapter.OvoItemEntity> itemEntities) {
        if (mRefreshRecyclerView.isFirstPage()) {
            OvoEntry ovoEntry = BaseResponseExKt.getResponse(response, "one_enter", new TypeToken<OvoEntry>() {
            });
            // The index is checked against the deduplicated list: with 20 items, index 3 puts the
            // tile at position 3, while index 20 or more leaves it out rather than appending.
            if (ovoEntry != null && ovoEntry.index < itemEntities.size()) {
                itemEntities.add(ovoEntry.index, OvoAdapter.OvoItemEntity.wrap(ovoEntry));
            }
        }
    }

    private void addBanner(List<Banner> banners) {
        // Cleared first so a first page with no banners also removes the header instead of keeping
        // stale ones.
        mBanners.clear();
        if (CollectionHelper.isNotNullAndEmpty(banners)) {
            initBannerView();
            mBanners.addAll(banners);
            mBannerView.handleBanner(mBanners);
            getAdapter().setHeaderView(mBannerView);
        } else {
            getAdapter().removeAllHeaderView();
        }
    }

    private void initBannerView() {
        // The banner view is built once and reused by every later first-page load.
        if (mBannerView != null) {
            LogUtils.d(TAG, "initBannerView: mBannerView was initialized, return");
            return;
        }
        mBannerView = new OvoBannerView(getActivity());
        mBannerView.bindRefreshView(mRecyclerView);
        mBannerView.setOnBannerViewItemClickListener((bannerView, banner) -> BannerUtils.handleBannerClickJump(getActivity(), banner));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables pull-to-refresh, which checkNetworkAndLoginError switches off when the user
        // is logged out.
        mRefreshRecyclerView.setEnabled(true);
    }

    @Override
    public void onDestroy() {
        // The task is cancelled and cleared before the timer itself is stopped.
        cancelRefreshTask();
        mRefreshTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CODE_PERMISSION && resultCode == Activity.RESULT_OK) {
            if (mOvo != null) {
                startOvo(mOvo);
            } else {
                LogUtils.e(TAG, "onActivityResult:::REQ_CODE_PERMISSION:::RESULT_OK: mOvo is null!");
            }
        }
    }

    /**
     * The refresh only runs when the check reports no login or network problem.
     */
    public void forceRefresh() {
        if (!checkNetworkAndLoginError()) {
            mRefreshRecyclerView.forceRefresh();
        }
    }

    /**
     * @return Should do not forceRefresh.
     */
    private boolean checkNetworkAndLoginError() {
        // The list is shown and the spinner started before the login check, so the logged-in path
        // needs no further setup.
        mRefreshRecyclerView.getRecyclerView().setVisibility(View.VISIBLE);
        mRefreshRecyclerView.setRefreshing(true);
        // Logged in: the empty view is hidden only when data exists, and false lets the caller
        // refresh.
        if (AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            mRefreshRecyclerView.getRecyclerView().setVisibility(View.VISIBLE);
            if (!isDataEmpty()) {
                mRefreshRecyclerView.getEmptyView().hide();
            }
            return false;
        }
        // Logged out: the list is hidden and, because of the short-circuit, the login message is
        // tried only when the network message did not show.
        mRefreshRecyclerView.getRecyclerView().setVisibility(View.GONE);
        if (mRefreshRecyclerView.getEmptyView().showIfNetworkNotWell(getActivity(), this)
                || mRefreshRecyclerView.getEmptyView().showIfUserNotLogin(AppUtils.getString(R.string.live_ovo_not_login), getActivity())) {
            // When a message shows, the spinner stops and loaded items are cleared so no old data
            // remains behind it.
            mRefreshRecyclerView.setRefreshing(false);
            if (!isDataEmpty()) {
                getData().clear();
                getAdapter().notifyDataSetChanged();
            }
        }
        // Reached for every logged-out user whether or not a message showed; onResume turns
        // pull-to-refresh back on.
        mRefreshRecyclerView.setEnabled(false);
        return true;
    }

    @Override
    public void onEmptyClick(View view) {
        forceRefresh();
    }

    @Override
    public void onTabClick() {
        if (mRefreshRecyclerView != null) {
            GridLayoutManager layoutManager = mRefreshRecyclerView.getGridLayoutManager();
            // A tap refreshes when the first item is fully visible or nothing is loaded; otherwise
            // it scrolls back to the top.
            if ((layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) || isDataEmpty()) {
                forceRefresh();
            } else if (layoutManager != null && mRefreshRecyclerView.getRecyclerView() != null) {
                // For example, with item 40 first visible the list jumps to 12 and smooth-scrolls
                // only the last 12 positions.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() > 12) {
                    mRefreshRecyclerView.getRecyclerView().scrollToPosition(12); // 如果太远, 就先scrollto 12,优化体验
                }
                mRefreshRecyclerView.getRecyclerView().smoothScrollToPosition(0);
            }
        }
    }

    private OvoGridAdapter getAdapter() {
        // The cast holds because the refresh list's adapter is the OvoGridAdapter built in the
        // listener's getAdapter.
        return (OvoGridAdapter) mRefreshRecyclerView.getAdapter();
    }

    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();
        // Visible: refresh if empty or hidden for more than 60000 ms, e.g. hidden for 61 s
        // triggers it while 30 s does not, then start the timer and try the guide. Hidden: stamp
        // the time and stop the timer.
        if (isVisibleToUser()) {
            if (isDataEmpty() || System.currentTimeMillis() - mLastTime > TIME_LIMIT_TO_REFRESH) {
                LogUtils.d(TAG, "forceRefreshIfNeed: %s", isDataEmpty() ? "empty" : "force");
                forceRefresh();
            }
            scheduleRefreshTask();
            guideOvo();
        } else {
            mLastTime = System.currentTimeMillis();
            cancelRefreshTask();
        }
    }

    private void scheduleRefreshTask() {
        // Prevents a second task when visibility is reported several times in a row.
        if (mRefreshTask != null) {
            LogUtils.d(TAG, "scheduleRefreshTask: task have scheduled, return");
            return;
        }
        mRefreshTask = new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so the work is posted to the main thread
                // before touching views.
                post(() -> {
                    if (isVisibleToUser()) {
                        GridLayoutManager layoutManager = mRefreshRecyclerView.getGridLayoutManager();
                        // Refreshes only on the first page or at the top, so a user scrolled into
                        // later pages is not pulled back.
                        if (mRefreshRecyclerView.isFirstPage()
                                || (layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0)) {
                            forceRefresh();
                            LogUtils.d(TAG, "scheduleRefreshTask: refresh");
                        } else {
                            LogUtils.d(TAG, "scheduleRefreshTask: ignore case not at top");
                        }
                    } else {
                        LogUtils.d(TAG, "scheduleRefreshTask: ignore case invisible");
                    }
                });
            }
        };
        try {
            // First run 60 s after scheduling, then every 60 s until cancelled.
            mRefreshTimer.schedule(mRefreshTask, TIME_LIMIT_TO_REFRESH, TIME_LIMIT_TO_REFRESH);
            LogUtils.d(TAG, "scheduleRefreshTask: schedule");
        } catch (Exception e) {
            LogUtils.d(TAG, "scheduleRefreshTask: schedule error -> %s", e.getMessage());
        }
    }

    private void cancelRefreshTask() {
        if (mRefreshTask != null) {
            mRefreshTask.cancel();
            LogUtils.d(TAG, "cancelRefreshTask: cancel");
        }
        // Cleared even when no task existed, keeping the null-means-unscheduled rule.
        mRefreshTask = null;
    }

    private List<OvoAdapter.OvoItemEntity> getData() {
        return mRefreshRecyclerView.getData();
    }

    private boolean isDataEmpty() {
        return CollectionHelper.isNullOrEmpty(getData());
    }

    private void guideOvo() {
        final Context context = getContext();
        // Once the guide is marked done, any leftover guide is dismissed and no new one is built.
        if (GuideManager.isOvoGuided(context)) {
            resetOvoGuide();
            LogUtils.d(TAG, "guideOvo: Ovo had guided, return");
            return;
        }
        if (mGuideOvoController != null || mRecyclerView == null || isDataEmpty()) {
            LogUtils.d(TAG, "guideOvo: Controllers is not null, or mRecyclerView is null, or mData is empty, return");
            return;
        }

        // Two steps: after 100 ms scroll to the top, then after a further 400 ms find the anchor
        // and show the guide. Both runnables are built once and reused, and removing pending
        // callbacks before posting keeps at most one of each queued.
        if (mGuideScrollToTopRunnable == null) {
            mGuideScrollToTopRunnable = () -> {
                // Offset is 1 when a banner header occupies child 0. With a banner and no
                // children, 1 > -1 and the guide is skipped.
                final int offset = CollectionHelper.isNotNullAndEmpty(mBanners) ? 1 : 0;
                final int count = mRecyclerView.getChildCount();
                if (offset > count - 1) {
                    LogUtils.e(TAG, "guideOvo: offset(%d) > count(%d) - 1, return", offset, count);
                    return;
                }
                mGuileScrollHelper.scrollToPosition(0);
                if (mGuideRunnable == null) {
                    mGuideRunnable = () -> {
                        // Rechecked after the delay, since the guide may have been completed or
                        // the tab hidden meanwhile.
                        if (GuideManager.isOvoGuided(context) || !isVisibleToUser()) {
                            return;
                        }
                        View anchorView = findGuideAnchorView(CollectionHelper.isNotNullAndEmpty(mBanners) ? 1 : 0, mRecyclerView.getChildCount());
                        if (anchorView != null) {
                            guideOvo(anchorView);
                        } else {
                            LogUtils.e(TAG, "findGuideAnchorView: anchorView is null, return");
                        }
                    };
                }
                mRecyclerView.removeCallbacks(mGuideRunnable);
                mRecyclerView.postDelayed(mGuideRunnable, 400);
            };
        }
        mRecyclerView.removeCallbacks(mGuideScrollToTopRunnable);
        mRecyclerView.postDelayed(mGuideScrollToTopRunnable, 100);
    }

    /**
     * Only the first min(2, count) data items are searched for the entry tile, and the data index
     * is shifted by the header offset to get the child, e.g. banner present and tile at data index
     * 1 gives child 2. This relies on the list having been scrolled to the top.
     */
    private View findGuideAnchorView(int offset, int count) {
        View anchorView = null;
        for (int index = 0; index < Math.min(2, count); index++) {
            OvoAdapter.OvoItemEntity item = CollectionHelper.get(getData(), index);
            if (item != null && item.isOvoEntry()) {
                anchorView = mRecyclerView.getChildAt(index + offset);
                break;
            }
        }
        return anchorView;
    }

    private void guideOvo(final View anchorView) {
        final int anchorWidth = anchorView.getWidth();
        final int anchorHeight = anchorView.getHeight();
        // Bubble width is the anchor width plus 34dp, and the guide is moved up by the anchor
        // height plus 52dp through the negative offset.
        final int width = anchorWidth + WindowUtils.dp2Px(34);
        final int height = WindowUtils.dp2Px(179);
        int shift = anchorHeight + WindowUtils.dp2Px(52);
        int padding = WindowUtils.dp2Px(10);
        HighlightOptions options = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(R.layout.guide_live, Gravity.BOTTOM, -shift) {
                    @Override
                    protected void onLayoutInflated(View view, Controller controller) {
                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        lp.width = width;
                        view.setLayoutParams(lp);
                        ImageView image = view.findViewById(R.id.live_guide_iv_bubble);
                        image.setImageResource(R.drawable.ic_guide_ovo);
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) image.getLayoutParams();
                        int guideIconWidth = WindowUtils.dp2Px(141);
                        // Centres the 141dp icon over the anchor: with an anchor of 500px and the
                        // icon at 423px, leftMargin is (500 - 423) / 2 = 38px.
                        layoutParams.leftMargin = (anchorWidth - guideIconWidth) / 2;
                        image.setLayoutParams(layoutParams);
                    }
                })
                .setOnHighlightDrewListener(GuideHelper::drawHighlight)
                .setOnClickListener(v -> {
                    GuideManager.setOvoGuided(getContext());
                    resetOvoGuide();
                    anchorView.performClick();
                    GuideHelper.stateOvoGuide("enter");
                })
                .isFetchLocationEveryTime(true)
                .build();
        GuidePage page = GuidePage.newInstance()
                .addHighLightWithOptions(anchorView, HighLight.Shape.ROUND_RECTANGLE, padding, options)
                .setEverywhereCancelable(false);
        Activity activity = getActivity();
        // alwaysShow(true) sets aside the guide library's own shown record; GuideManager's flag
        // decides whether the guide appears.
        mGuideOvoController = NewbieGuide.with(this).setLabel("guide_one_vs_one").alwaysShow(true)
                .anchor(activity.getWindow().getDecorView())
                .addGuidePage(page)
                .show();
        GuideHelper.stateOvoGuide("show");
    }

    private void dismissOvoGuide() {
        // Any exception thrown while removing the guide is ignored.
        try {
            if (mGuideOvoController != null && mGuideOvoController.isShowing()) {
                mGuideOvoController.remove();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    private void resetOvoGuide() {
        // Clearing the controller allows guideOvo to build a new guide later unless the guided
        // flag has been set.
        if (mGuideOvoController != null) {
            dismissOvoGuide();
            mGuideOvoController = null;
            LogUtils.d(TAG, "resetOvoGuideController() called");
        }
    }

    @Override
    public String getTabIndex() {
        // Index key that identifies this tab.
        return "ovolist";
    }
}
