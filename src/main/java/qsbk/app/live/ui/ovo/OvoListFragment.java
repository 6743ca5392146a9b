/*
 * Shows a paged grid of one-vs-one cards loaded from the list endpoint, adds a banner header and
 * pinned live rooms to the first page, and sends taps to live rooms, user pages, a video pager, IM
 * sessions or a say-hi request. initData sets up a PageRefreshRecyclerView: its params lambda
 * sends the user's origin, id and city, and its success lambda turns each response into adapter
 * entities. The base fragment's visibility callbacks drive refreshing. Becoming visible refreshes
 * when the data is empty or the last hide was over a minute ago, then starts a repeating timer.
 * Hiding records the time and cancels that timer. Scroll and revisit events report which live
 * items come on screen, using a remembered range of visible positions.
 */
package qsbk.app.live.ui.ovo;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.fresco.animation.drawable.BaseAnimationListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.core.map.LocationDelegate;
import qsbk.app.core.model.Banner;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetworkRequestBuilder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.stat.StatServiceHelper;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.BannerUtils;
import qsbk.app.core.utils.CollectionHelper;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.BannerView;
import qsbk.app.core.widget.EmptyPlaceholderViewNew;
import qsbk.app.core.widget.OnTabClickListener;
import qsbk.app.core.widget.PageRefreshRecyclerView;
import qsbk.app.core.widget.RefreshLogicBuilder;
import qsbk.app.core.widget.TabIndexListener;
import qsbk.app.live.R;
import qsbk.app.live.adapter.OvoAdapter;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.stat.OvoStat;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.live.widget.LiveStartUpDialog;
import qsbk.app.pay.arouter.PayDialogProvider;

/**
 * Acts as the empty-placeholder click listener, the tab click handler and the tab index source for
 * its host. All refresh, timer and visibility state lives in the fields below.
 */
public class OvoListFragment extends BaseFragment implements EmptyPlaceholderViewNew.OnEmptyClickListener, OnTabClickListener, TabIndexListener {
    private static final String TAG = "OvoListFragment";
    private static final String STAT_ORIGIN = "1V1交友页";

    /**
     * Request code handed to the pay dialog when a say-hi request fails with error code -8.
     */
    private static final int REQ_CODE_PAY = 853;
    /**
     * 60000 ms. Used as the staleness limit in forceRefreshIfNeed and as both the delay and the
     * period of the repeating refresh task.
     */
    private static final long TIME_LIMIT_TO_REFRESH = 1 * 60 * 1000;

    private PageRefreshRecyclerView<OvoAdapter.OvoItemEntity> mRefreshRecyclerView;
    private RecyclerView mRecyclerView;
    private BannerView mBannerView;
    private final List<Banner> mBanners = new ArrayList<>();

    /**
     * One timer thread per fragment, cancelled in onDestroy. Scheduling on it after that throws,
     * and scheduleRefreshTask catches the exception.
     */
    private final Timer mRefreshTimer = new Timer();
    /**
     * Non-null only while a task is scheduled. scheduleRefreshTask uses it as a guard against
     * scheduling twice.
     */
    private TimerTask mRefreshTask;
    /**
     * Set when the fragment is hidden. It starts at 0, so the first visible call sees a gap far
     * above 60000 ms and refreshes.
     */
    private long mLastTime;
    /**
     * Bound to this fragment's lifecycle. Its city is read again for every list request.
     */
    private final LocationDelegate mLocationDelegate = new LocationDelegate(getLifecycle());

    /**
     * Set after the first popup request whatever its outcome, so each fragment instance asks at
     * most once.
     */
    private boolean mStartUpWindowShowed = false;

    /**
     * Stays true until the first onScrolled call. While it is true, stateListVisibleWhenReVisible
     * does nothing.
     */
    private boolean mRecyclerViewFirstVisible = true;
    /**
     * Together with the last position, this is the adapter range reported by the previous
     * statLiveVisible pass; positions inside it are skipped next time. NO_POSITION (-1) for both
     * matches no real position, so after a reset every visible item is checked.
     */
    private int mFirstLiveVisiblePosition = RecyclerView.NO_POSITION;
    private int mLastLiveVisiblePosition = RecyclerView.NO_POSITION;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs mRecyclerView, which initData assigns, so initData must already have run.
        observeRecyclerViewScroll();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ovo_list;
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = findViewById(R.id.ovo_list_frag_prv);
    }

    @Override
    protected void initData() {
        mRecyclerView = mRefreshRecyclerView.getRecyclerView();
        AppUtils.weakenRecyclerViewAnimations(mRecyclerView);
        mRefreshRecyclerView.setRefreshTag(TAG);
        mRefreshRecyclerView.buildRefreshLogic(new RefreshLogicBuilder()
                .adapter(this::initAdapter)

                .requestUrl("https://api.ovoapp.example/v1/onematch/list_v2")
                .params(() -> {
                    // A new map is built for each request, so the delegate's current city is read
                    // on every refresh and page load.
                    Map<String, String> params = new HashMap<>();
                    params.put("source", UserInfoProviderHelper.getUserOriginStr());
                    params.put("source_id", UserInfoProviderHelper.getUserIdStr());
                    String city = mLocationDelegate.getCity();
                    LogUtils.d(TAG, "initData:::getRequestParams: city = %s", city);
                    params.put("location", city);
                    return params;
                })

                .onSuccess(response -> {
                    // Runs before the entities are built and touches the header only on the first
                    // page.
                    addBanner(response);
                    final List<OvoAdapter.OvoItemEntity> entities = new ArrayList<>();
                    final List<OneVsOne> ovoList = BaseResponseExKt.getListResponse(response, "objects", new TypeToken<List<OneVsOne>>() {
                    });
                    if (CollectionHelper.isNotNullAndEmpty(ovoList)) {
                        for (final OneVsOne ovo : ovoList) {
                            // Drops items that OvoAdapter.contains finds in the current data, so
                            // an ovo already shown on an earlier page is not added twice.
                            if (!OvoAdapter.contains(getData(), ovo)) {
                                ovo.flatMapAnchorInfo();
                                entities.add(OvoAdapter.OvoItemEntity.wrap(ovo));
                            }
                        }
                    }
                    // Pinned lives are inserted after filtering, so their ranks index into this
                    // page's new entity list.
                    addLive(entities, response);
                    // Reports the visible live items again after the data changes, once the first
                    // scroll callback has happened.
                    stateListVisibleWhenReVisible();
                    return entities;
                })

                .tag("1v1")
                .build());
    }

    /**
     * queue is the refresh view's backing list. The fragment tag becomes the list tag for both the
     * adapter and the user-click stat.
     */
    private RecyclerView.Adapter<?> initAdapter(List<OvoAdapter.OvoItemEntity> queue) {
        final String listTag = getTag();
        final OvoAdapter adapter = new OvoAdapter(queue, listTag);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            final List<OvoAdapter.OvoItemEntity> data = getData();
            final OvoAdapter.OvoItemEntity item = CollectionHelper.get(data, position);
            // A null item from CollectionHelper.get ends the click with no action.
            if (item == null) {
                return;
            }
            if (item.isOvoEntry()) {
                clickOvoEntry();
            } else if (item.isLive()) {
                navToLivePage(item.getLive(), position);
            } else if (item.isOvo()) {
                // jumpType 2 opens the video pager over the whole list. Any other value opens the
                // author's user page.
                if (item.getOvo().jumpType == 2) {
                    navToShowVideoListPage(data, position);
                } else {
                    navToPersonPage(listTag, position, item.getOvo().author);
                }
            }
        });
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            final OvoAdapter.OvoItemEntity item = CollectionHelper.get(getData(), position);
            if (view == null || item == null) {
                return;
            }
            // Only the start icon is handled. A live item opens its room, an ovo already greeted
            // opens IM, and any other ovo triggers sayHi with the 1-based position.
            if (view.getId() == R.id.ovo_list_item_sdv_start) {
                if (item.isLive()) {
                    navToLivePage(item.getLive(), position);
                } else if (item.isOvo()) {
                    final OneVsOne ovo = item.getOvo();
                    if (ovo.isSaidHi()) {
                        navToImPage(ovo);
                    } else {
                        sayHi(getStatPosition(position), ovo, ((SimpleDraweeView) view));
                    }
                }
            }
        });
        return adapter;
    }

    /**
     * A user with undefined gender goes to the gender picker with next set to the detail route, so
     * the detail page follows the choice. Other users go straight to detail with type 1. No user
     * means no navigation.
     */
    private void clickOvoEntry() {
        final User user = UserInfoProviderHelper.getUser();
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

    private void navToShowVideoListPage(List<OvoAdapter.OvoItemEntity> data, int position) {
        // The list and the tapped position are cached statically before navigating, and the
        // refresh view's current page number goes along as an extra.
        OvoShowVideoListActivity.cacheOvoList(data, position);
        ARouter.getInstance().build("/ovo/showvideolist")
                .withInt("page", mRefreshRecyclerView.getPage())
                .navigation(getContext());
    }

    private void navToPersonPage(String listTag, int position, User user) {
        if (user != null) {
            UserInfoProviderHelper.get().toUserPage(getActivity(), user);
            StatServiceHelper.get().onUserClickEvent(user, listTag);
            OvoStat.statOvoListClick(position, user.getOriginId(), user.getName());
        }
    }

    private void navToLivePage(CommonVideo live, int position) {
        // Stats get the 1-based position, while toLive gets the raw data position.
        LiveStat.statLiveClick(STAT_ORIGIN, live, false, getStatPosition(position));
        UserInfoProviderHelper.toLive(
                getActivity(),
                live, getTabIndex(), position,
                1009,
                LiveStat.generateLiveClickExtraJson(STAT_ORIGIN, getStatPosition(position)));
    }

    /**
     * The IM session id is the author's platform id string, so the ovo must have a non-null
     * author.
     */
    private void navToImPage(OneVsOne ovo) {
        ARouter.getInstance().build("/im/session")
                .withString("sessionId", ovo.author.getPlatformIdStr())
                .withString("from", STAT_ORIGIN)
                .navigation();
    }

    /**
     * On success it marks the ovo as greeted, plays the start-icon animation and shows a toast. On
     * failure it redraws the list, but only when an adapter exists and data is non-empty, so the
     * icon returns to its plain state.
     */
    private void sayHi(final int position, final OneVsOne ovo, final SimpleDraweeView startSdv) {
        generateSayHiRequest(this, position, ovo,
                STAT_ORIGIN,
                response -> {
                    ovo.setSaidHi();
                    loadSayHiStartAnim(startSdv);
                    ToastUtil.Short("搭讪成功");
                },
                (code, msg) -> {
                    final RecyclerView.Adapter<?> adapter = getAdapter();
                    if (adapter != null && CollectionHelper.isNotNullAndEmpty(getData())) {
                        adapter.notifyDataSetChanged();
                    }
                },
                getActivity(),
                REQ_CODE_PAY)
                .request();
    }

    /**
     * Static and given its lifecycle owner, activity and callbacks as arguments, so it reads no
     * fragment state. It returns the builder without sending anything, and the caller must call
     * request().
     */
    public static NetworkRequestBuilder generateSayHiRequest(LifecycleOwner owner, final int statPosition, final OneVsOne ovo, final String origin,
                                                             final NetworkRequestBuilder.OnSuccess onSaidHi, final NetworkRequestBuilder.OnFailed onFailed,
                                                             final FragmentActivity activity,
                                                             final int reqCodeToPay) {
        return NetworkRequestBuilder.url("https://live.ovoapp.example/im/hit_on")
                .method(1)
                .isSilent(true)
                .lifecycle(owner)
                .tag("say_hi")
                .param("to_source_id", ovo.getOriginIdStr())
                .param("to_source", ovo.getOriginStr())
                .onSuccess((NetworkRequestBuilder.OnSuccess) response -> {
                    // The caller's callback runs first, then the shared cache and stats are
                    // updated.
                    if (onSaidHi != null) {
                        onSaidHi.call(response);
                    }
                    // reVisibleIfNeed redraws the list while this cache has entries, and
                    // forceRefresh clears it.
                    OvoSaidHiCache.INSTANCE.addSaidHi(ovo);

                    // optInt yields 0 when cost_type is absent, and that value goes to the stat
                    // unchanged.
                    final int costType = response.optInt("cost_type");
                    OvoStat.statSayHiClick(origin, statPosition, ovo.author, costType, null);

                    // The remaining free-card count from the response is cached under the
                    // free_card_accost key.
                    final int freeCardTotal = response.optInt("card_total");
                    FreeCardCache.INSTANCE.cache("free_card_accost", freeCardTotal);
                })
                .onFailed((errCode, errMsg) -> {
                    if (onFailed != null) {
                        onFailed.call(errCode, errMsg);
                    }
                    // Code -8 opens the pay dialog, with the balance hint and charge strings as
                    // its button texts. Any other code shows errMsg as a toast.
                    if (errCode == -8) {
                        final String confirm = AppUtils.getString(R.string.live_balance_not_sufficient_hint);
                        final String cancel = AppUtils.getString(R.string.live_charge);
                        ARouter.getInstance().navigation(PayDialogProvider.class).show(activity, origin, reqCodeToPay, confirm, cancel);
                    } else {
                        ToastUtil.Short(errMsg);
                    }
                    // The failure cost type comes from local state because there is no response
                    // body: 3 for an anchor, otherwise 2 when canFree is set, else 1. A non-anchor
                    // greeting an ovo with canFree false records 1.
                    final int costType = OneVsOneHelper.isAnchor()
                            ? 3
                            : ovo.canFree ? 2 : 1;
                    OvoStat.statSayHiClick(origin, statPosition, ovo.author, costType, errMsg);
                });
    }

    /**
     * Auto-plays the raw animated resource on the tapped icon. When the animation stops, the icon
     * is replaced with the static IM drawable.
     */
    private void loadSayHiStartAnim(final SimpleDraweeView startSdv) {
        startSdv.setController(Fresco.newDraweeControllerBuilder()
                .setUri("res://raw/" + R.raw.ic_ovo_list_item_accost_to_im)
                .setAutoPlayAnimations(true)
                .setControllerListener(new BaseControllerListener<Object>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                        // A non-animated result gives a null animatable, so no stop listener is
                        // attached and no redraw happens. The cast expects an AnimatedDrawable2.
                        if (animatable != null) {
                            ((AnimatedDrawable2) animatable).setAnimationListener(new BaseAnimationListener() {
                                @Override
                                public void onAnimationStop(AnimatedDrawable2 drawable) {
                                    startSdv.setImageResource(R.drawable.ic_ovo_list_item_start_im);
                                }
                            });
                            // Redraws the whole list once the animated image has been set.
                            getAdapter().notifyDataSetChanged();
                        }
                    }
                })
                .build());
    }

    /**
     * Runs only on the first page. Each entry in extra.stick_lives carries a rank and a feed JSON
     * string that is parsed into a CommonVideo and wrapped as a live item.
     */
    private void addLive(List<OvoAdapter.OvoItemEntity> entities, BaseResponse response) {
        if (mRefreshRecyclerView.isFirstPage()) {
            // Any JSON error, such as a missing key or a wrong type, stops the loop. Entries
            // inserted before the error stay in the list.
            try {
                final JSONObject extra = response.getData("extra");
                if (extra != null) {
                    final JSONArray sticks = extra.getJSONArray("stick_lives");
                    for (int i = 0; i < sticks.length(); ++i) {
                        final JSONObject stick = sticks.getJSONObject(i);
                        // stick_rank is 1-based
                        final int stickRank = stick.getInt("stick_rank") - 1;
                        final String feed = stick.getString("feed");
                        // A rank of 0 or less, after the shift, is skipped, as is an empty feed.
                        // For example, stick_rank 3 becomes index 2: with 10 entities it is
                        // inserted at index 2 and pushes the rest down, and with 1 entity it is
                        // appended at the end.
                        if (stickRank < 0 || TextUtils.isEmpty(feed)) {
                            continue;
                        }
                        final CommonVideo common = AppUtils.fromJson(feed, CommonVideo.class);
                        if (common != null) {
                            if (stickRank >= entities.size()) {
                                entities.add(OvoAdapter.OvoItemEntity.wrap(common));
                            } else {
                                entities.add(stickRank, OvoAdapter.OvoItemEntity.wrap(common));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs only on the first page. The cached banners are cleared each time, so a first page
     * without banners also removes the header.
     */
    private void addBanner(BaseResponse response) {
        if (mRefreshRecyclerView.isFirstPage()) {
            mBanners.clear();
            List<Banner> banners = null;
            final JSONObject extra = response.getData("extra");
            if (extra != null) {
                try {
                    final JSONArray jsArray = extra.getJSONArray("banners");
                    // A missing or unparsable banners array is swallowed, banners stays null, and
                    // the header is removed below.
                    banners = AppUtils.fromJson(jsArray.toString(), new TypeToken<List<Banner>>() {
                    });
                } catch (Exception ignored) {
                }
            }
            if (CollectionHelper.isNotNullAndEmpty(banners)) {
                initBannerView();
                mBanners.addAll(banners);
                mBannerView.handleBanner(mBanners);
                getAdapter().setHeaderView(mBannerView);
            } else {
                getAdapter().removeAllHeaderView();
            }
        }
    }

    /**
     * Creates the banner view once and reuses it across refreshes. It is tied to the recycler view
     * and sends clicks through BannerUtils.
     */
    private void initBannerView() {
        if (mBannerView != null) {
            LogUtils.d(TAG, "initBannerView: mBannerView was initialized, return");
            return;
        }
        mBannerView = new OvoBannerView(requireContext());
        mBannerView.bindRefreshView(mRecyclerView);
        mBannerView.setOnBannerViewItemClickListener((v, data) -> BannerUtils.handleBannerClickJump(getActivity(), data));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns the refresh view back on, since checkNetworkAndLoginError disables it for a
        // logged-out user.
        mRefreshRecyclerView.setEnabled(true);
    }

    /**
     * Clears the said-hi cache only when the user is logged in, right before the list reloads.
     */
    public void forceRefresh() {
        if (!checkNetworkAndLoginError()) {
            OvoSaidHiCache.INSTANCE.clear();
            mRefreshRecyclerView.forceRefresh();
        }
    }

    /**
     * Returns false when the user is logged in, meaning the caller may refresh. It also hides the
     * placeholder when data exists. When logged out it hides the list, disables pull-to-refresh
     * and returns true. If the network or login placeholder appears, it also stops the spinner and
     * clears the data.
     */
    private boolean checkNetworkAndLoginError() {
        mRefreshRecyclerView.getRecyclerView().setVisibility(View.VISIBLE);
        mRefreshRecyclerView.setRefreshing(true);
        if (AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            mRefreshRecyclerView.getRecyclerView().setVisibility(View.VISIBLE);
            if (!isDataEmpty()) {
                mRefreshRecyclerView.getEmptyView().hide();
            }
            return false;
        }
        mRefreshRecyclerView.getRecyclerView().setVisibility(View.GONE);
        // With short-circuit evaluation, the login placeholder is tried only when the network
        // placeholder was not shown.
        if (mRefreshRecyclerView.getEmptyView().showIfNetworkNotWell(getActivity(), this)
                || mRefreshRecyclerView.getEmptyView().showIfUserNotLogin(AppUtils.getString(R.string.live_ovo_not_login), getActivity())) {
            mRefreshRecyclerView.setRefreshing(false);
            if (!isDataEmpty()) {
                mRefreshRecyclerView.clearData();
            }
        }
        mRefreshRecyclerView.setEnabled(false);
        return true;
    }

    @Override
    public void onEmptyClick(View view) {
        forceRefresh();
    }

    /**
     * At the top, or with no data, a tap refreshes. Otherwise it scrolls to the top, first jumping
     * to 12 when further down, so the smooth scroll covers at most 12 items. For example, from
     * position 40 it jumps to 12 and then glides to 0.
     */
    @Override
    public void onTabClick() {
        if (mRefreshRecyclerView != null) {
            final GridLayoutManager layoutManager = mRefreshRecyclerView.getGridLayoutManager();
            if ((layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0)
                    || isDataEmpty()) {
                forceRefresh();
            } else if (layoutManager != null && mRefreshRecyclerView.getRecyclerView() != null) {
                if (layoutManager.findFirstCompletelyVisibleItemPosition() > 12) {
                    mRefreshRecyclerView.getRecyclerView().scrollToPosition(12);
                }
                mRefreshRecyclerView.getRecyclerView().smoothScrollToPosition(0);
            }
        }
    }

    private OvoAdapter getAdapter() {
        return (OvoAdapter) mRefreshRecyclerView.getAdapter();
    }

    /**
     * When visible, a hide at time t followed by a show at t+90 s gives 90000 > 60000 and a
     * refresh. The timer, visit stat and popup request run on every visible call. When hidden, the
     * time is saved and the timer stops.
     */
    @Override
    public void forceRefreshIfNeed() {
        super.forceRefreshIfNeed();
        if (isVisibleToUser()) {
            if (isDataEmpty()
                    || (System.currentTimeMillis() - mLastTime) > TIME_LIMIT_TO_REFRESH) {
                LogUtils.d(TAG, "forceRefreshIfNeed: %s",
                        isDataEmpty() ? "empty" : "force"
                );
                forceRefresh();
            }
            scheduleRefreshTask();
            statLivePagerVisit();
            requestStartUpWindow();
        } else {
            mLastTime = System.currentTimeMillis();
            cancelRefreshTask();
        }
    }

    private void statLivePagerVisit() {
        StatServiceHelper.onEvent("mobile_video_list_visit");
    }

    /**
     * The task runs on the timer thread and posts its work to the main thread. It fires after 60 s
     * and then every 60 s. It refreshes when on the first page or when item 0 is fully visible;
     * otherwise it skips, including when there is no layout manager.
     */
    private void scheduleRefreshTask() {
        if (mRefreshTask != null) {
            LogUtils.d(TAG, "scheduleRefreshTask: task have scheduled, return");
            return;
        }
        mRefreshTask = new TimerTask() {
            @Override
            public void run() {
                post(() -> {
                    if (isVisibleToUser()) {
                        final GridLayoutManager layoutManager = mRefreshRecyclerView.getGridLayoutManager();
                        if (!mRefreshRecyclerView.isFirstPage()
                                && (layoutManager == null || layoutManager.findFirstCompletelyVisibleItemPosition() != 0)) {
                            LogUtils.d(TAG, "scheduleRefreshTask: ignore case not at top");
                            return;
                        }
                        forceRefresh();
                        LogUtils.d(TAG, "scheduleRefreshTask: refresh");
                    } else {
                        LogUtils.d(TAG, "scheduleRefreshTask: ignore case invisible");
                    }
                });
            }
        };
        // Schedule throws once the timer has been cancelled in onDestroy. The exception is only
        // logged, and mRefreshTask stays set.
        try {
            mRefreshTimer.schedule(mRefreshTask, TIME_LIMIT_TO_REFRESH, TIME_LIMIT_TO_REFRESH);
            LogUtils.d(TAG, "scheduleRefreshTask: schedule");
        } catch (Exception e) {
            LogUtils.d(TAG, "scheduleRefreshTask: schedule error -> %s", e.getMessage());
        }
    }

    /**
     * The field is cleared because a cancelled TimerTask cannot be scheduled again. The next
     * scheduleRefreshTask then creates a fresh one.
     */
    private void cancelRefreshTask() {
        if (mRefreshTask != null) {
            mRefreshTask.cancel();
            LogUtils.d(TAG, "cancelRefreshTask: cancel");
        }
        mRefreshTask = null;
    }

    private List<OvoAdapter.OvoItemEntity> getData() {
        return mRefreshRecyclerView.getData();
    }

    private boolean isDataEmpty() {
        return CollectionHelper.isNullOrEmpty(getData());
    }

    /**
     * Asks only when the guide flag is unset. The dialog appears only for a non-empty popup_url
     * while the fragment is still visible, and the guided flag is set only then, so an instance
     * that shows nothing lets a later instance ask again.
     */
    private void requestStartUpWindow() {
        if (!mStartUpWindowShowed && !GuideManager.isOvoGuided(requireContext())) {
            NetworkRequestBuilder.url("https://live.ovoapp.example/v1/onematch/popup_window")
                    .tag("start_up_window")
                    .isSilent(true)
                    .onSuccess((NetworkRequestBuilder.OnSuccess) response -> {
                        final JSONObject window = response.optJSONObject("popupwindow");
                        if (window != null) {
                            final String url = window.optString("popup_url");
                            if (!TextUtils.isEmpty(url) && isVisibleToUser()) {
                                final OvoStartUpDialog dialog = new OvoStartUpDialog(getActivity(), url);
                                dialog.show();
                                GuideManager.setOvoGuided(requireContext());
                            }
                        }
                    })
                    .request();
            mStartUpWindowShowed = true;
        }
    }

    /**
     * Cancels the task and then the timer itself, which ends the timer's thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelRefreshTask();
        mRefreshTimer.cancel();
    }

    @Override
    public String getTabIndex() {
        return "ovolist";
    }

    /**
     * An idle scroll state reports visible lives. The first onScrolled call, which RecyclerView
     * also sends with 0,0 after a layout changes the visible range, triggers the first report and
     * turns on revisit reporting.
     */
    protected void observeRecyclerViewScroll() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    statLiveVisible();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mRecyclerViewFirstVisible) {
                    statLiveVisible();
                    mRecyclerViewFirstVisible = false;
                }
            }
        });
    }

    @Override
    public void reVisibleIfNeed() {
        super.reVisibleIfNeed();
        stateListVisibleWhenReVisible();
        final RecyclerView.Adapter<?> adapter = getAdapter();
        if (adapter != null && !OvoSaidHiCache.INSTANCE.isEmpty()) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the remembered range so every visible live is reported again. The report runs 400 ms
     * later through the RecyclerView's message queue.
     */
    private void stateListVisibleWhenReVisible() {
        if (!mRecyclerViewFirstVisible) {
            resetLiveVisiblePosition();
            mRecyclerView.postDelayed(this::statLiveVisible, 400);
        }
    }

    /**
     * Walks the adapter positions from first to last visible and skips those in the previous
     * range. For example, a previous range of [0,5] and a current one of [3,9] checks only 6
     * through 9. Header count is subtracted, so with one banner header, adapter position 1 is data
     * 0 and is reported as position 1.
     */
    protected void statLiveVisible() {
        final GridLayoutManager layoutManager = mRefreshRecyclerView.getGridLayoutManager();
        if (layoutManager == null) {
            StatServiceHelper.d(TAG, "statLiveVisible: layoutManager is null, return");
            return;
        }
        final int first = layoutManager.findFirstVisibleItemPosition();
        final int last = layoutManager.findLastVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION
                || last == RecyclerView.NO_POSITION) {
            StatServiceHelper.d(TAG, "statLiveVisible: first(%d) or last(%d) is RecyclerView.NO_POSITION, return", first, last);
            return;
        }
        for (int realPosition = first; realPosition <= last; ++realPosition) {
            if (realPosition >= mFirstLiveVisiblePosition && realPosition <= mLastLiveVisiblePosition) {
                StatServiceHelper.d(TAG, "statLiveVisible: i(%d) in [%d, %d], ignore", realPosition, mFirstLiveVisiblePosition, mLastLiveVisiblePosition);
                continue;
            }
            // If the visibility check throws, the exception is ignored and the item is still
            // reported.
            try {
                final View view = layoutManager.findViewByPosition(realPosition);
                if (view == null
                        || view.getVisibility() != View.VISIBLE
                        || !view.isShown()
                        || !view.getGlobalVisibleRect(new Rect())) {
                    StatServiceHelper.d(TAG, "statLiveVisible: view is not visible, continue");
                    continue;
                }
            } catch (Exception ignored) {
            }
            final int position = realPosition - getAdapter().getHeaderLayoutCount();
            if (position >= 0 && position < getData().size()) {
                final OvoAdapter.OvoItemEntity item = getData().get(position);
                if (item.isLive()) {
                    CommonVideo live = item.getLive();
                    if (live != null) {
                        LiveStat.statLiveVisible(STAT_ORIGIN, live, position + 1);
                    }
                }
            } else {
                StatServiceHelper.d(TAG, "statLiveVisible: header view or out of range, continue");
            }
        }

        // The whole current range is stored, including skipped invisible views, so those are not
        // checked again until the range moves past them.
        mFirstLiveVisiblePosition = first;
        mLastLiveVisiblePosition = last;
    }

    protected void resetLiveVisiblePosition() {
        mFirstLiveVisiblePosition = RecyclerView.NO_POSITION;
        mLastLiveVisiblePosition = RecyclerView.NO_POSITION;
    }

    /**
     * Turns a 0-based data position into the 1-based value used by stats, so 0 becomes 1.
     */
    private int getStatPosition(final int position) {
        return position + 1;
    }

    /**
     * The startup popup with its own layout. It cannot be dismissed by an outside touch and uses a
     * height factor of 1.
     */
    private static class OvoStartUpDialog extends LiveStartUpDialog {
        public OvoStartUpDialog(Activity context, String url) {
            super(context, url);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.ovo_start_up_dialog;
        }

        @Override
        protected boolean cancelOutside() {
            return false;
        }

        @Override
        protected float getHeightFactor() {
            return 1f;
        }
    }
}
