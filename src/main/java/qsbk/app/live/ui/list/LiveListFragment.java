/*
 * Base for the live-room list tabs. initData sets up a RefreshRecyclerView that loads pages of 10
 * from the subclass's URL. On the first page it puts banners into a BannerView header. Its own
 * room (unless an audio room) and authors already listed are filtered out. Scroll, resume and
 * visibility changes call statLiveVisible, which reports exposure only for newly visible data rows
 * by remembering the last reported adapter range. Clicks send a click stat and open the room, and
 * a grid auto-play helper follows the fragment's visibility and destruction. Subclasses supply the
 * URL, the tab index and the stat origin.
 */
package qsbk.app.live.ui.list;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.Banner;
import qsbk.app.core.model.CommonVideo;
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
import qsbk.app.core.widget.BannerView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.core.widget.TabIndexListener;
import qsbk.app.live.R;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.ui.ovo.OneVsOneHelper;
import qsbk.app.live.widget.player.AutoPlayVideoView;
import qsbk.app.live.widget.player.GridAutoPlayVideoHelper;

/**
 * 直播列表Fragment基类，主要处理Fragment都有的逻辑
 */
public abstract class LiveListFragment extends BaseFragment implements TabIndexListener {
    private static final String TAG = "LiveListFragment";

    protected BannerView mBannerView;
    private RefreshRecyclerView<CommonVideo> mRefreshRecyclerView;
    private GridAutoPlayVideoHelper mAutoPlayVideoHelper;

    /**
     * Holds the banners of the latest first-page response; addBanner refills it, and
     * getStatLivePosition checks whether it is empty.
     */
    private final List<Banner> mBanners = new ArrayList<>();
    /**
     * 标志位，Fragment隐藏后，直播状态上报是否可用（还未恢复）
     */
    protected boolean mLiveVisibleStatable = true;
    /**
     * RecyclerView对应的第一次统计直播曝光，不一定在Fragment展示的生命周期
     */
    private boolean mRecyclerViewFirstVisible = true;
    /**
     * 第一个和最后一个直播(data部分)
     */
    private int mFirstLiveVisiblePosition = RecyclerView.NO_POSITION;
    /**
     * Together with the first position, this bounds the adapter range already reported; both at
     * NO_POSITION (-1) match no real index, so everything visible is reported again.
     */
    private int mLastLiveVisiblePosition = RecyclerView.NO_POSITION;
    /**
     * 在Fragment的生命周期，resume之前如果reset live visible的话，则resume之后统计曝光
     */
    private boolean mResetLiveVisibleWhenStop = false;

    @Override
    protected int getLayoutId() {
        return R.layout.live_list_fragment;
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = findViewById(R.id.refresher);

        // Needs mRefreshRecyclerView already found, because the banner view binds to it.
        initBannerView();
    }

    private void initBannerView() {
        mBannerView = new BannerView(getActivity());
        mBannerView.bindRefreshView(mRefreshRecyclerView);
        mBannerView.setOnBannerViewItemClickListener((view, banner) -> BannerUtils.handleBannerClickJump(getActivity(), banner));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on initView having set mRefreshRecyclerView.
        observeRecyclerViewScroll();
    }

    @Override
    protected void initData() {
        mRefreshRecyclerView.setRefreshTag(getTabIndex());
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshLogicListener<CommonVideo>() {
            @Override
            public List<CommonVideo> onSuccess(BaseResponse response) {
                // Banners are read only from the first page, so later pages leave the header as it
                // was.
                if (mRefreshRecyclerView.isFirstPage()) {
                    addBanner(response);
                }

                final int streamType = response.getSimpleDataInt("stream_type");
                // Every feed item gets streamType whether or not the key is present, but the push
                // trigger is set only when the response actually contains it.
                if (response.contains("stream_type")) {
                    OneVsOneHelper.setPushTrigger(streamType);
                }

                List<CommonVideo> data = new ArrayList<>();
                List<CommonVideo> listForCheck = BaseResponseExKt.getListResponse(response, "feeds", new TypeToken<List<CommonVideo>>() {
                });
                if (CollectionHelper.isNotNullAndEmpty(listForCheck)) {
                    // Duplicates are checked only against rows already in the list, not against
                    // other entries of this same response.
                    List<CommonVideo> originData = mRefreshRecyclerView.getData();
                    User user = UserInfoProviderHelper.getUser();

                    for (int i = 0; i < listForCheck.size(); i++) {
                        CommonVideo commonVideo = listForCheck.get(i);
                        commonVideo.stream_type = streamType;

                        // 过滤自己的直播间（语音房除外）以及已在列表中的主播
                        if (commonVideo.isAudioRoom() || user == null || commonVideo.author == null
                                || commonVideo.author.getOriginId() != user.getOriginId()
                                || commonVideo.author.getOrigin() != user.getOrigin()) {
                            // An item passes the own-room test when it is an audio room, no user
                            // is logged in, it has no author, or its author's origin id or origin
                            // differs from the user's; a video room whose author's id and origin
                            // both equal the user's is dropped.
                            boolean canAdd = true;

                            for (int j = 0; j < originData.size(); j++) {
                                CommonVideo item = originData.get(j);
                                // A null author on either side counts as no match, so author-less
                                // items are never rejected as duplicates; a match needs equal
                                // origin id and equal origin.
                                if (commonVideo.author == null || item.author == null
                                        || commonVideo.author.getOriginId() != item.author.getOriginId()
                                        || commonVideo.author.getOrigin() != item.author.getOrigin()) {
                                    continue;
                                }

                                canAdd = false;
                                break;
                            }

                            if (canAdd) {
                                data.add(commonVideo);
                            }
                        }
                    }
                }

                return data;
            }

            @Override
            public RecyclerView.Adapter<?> getAdapter(List<CommonVideo> data) {
                LiveListAdapter adapter = new LiveListAdapter(data, getTabIndex());
                adapter.setOnItemClickListener((parent, holder, position, id) -> {
                    VdsAgent.lambdaOnItemClick(parent, holder, position, id);
                    // Position indexes the data list directly, and the null check covers a
                    // position with no item.
                    CommonVideo video = CollectionHelper.get(getData(), position);
                    if (video != null) {
                        // 统计直播点击
                        String extraJson = statLiveClick(video, holder, position);

                        // The room opens with the tab index, the clicked position, 0 and the extra
                        // JSON from the click stat.
                        AppUtils.getInstance().getUserInfoProvider().toLive(getActivity(), video, getTabIndex(),
                                position, 0, extraJson);

                        StatServiceHelper.get().onUserClickEvent(video.author, getTabIndex());
                    }
                });
                return adapter;
            }

            @Override
            public String getRequestUrl() {
                return getLiveRequestUrl();
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                params.put("count", "10");
                return params;
            }
        });

        mAutoPlayVideoHelper = new GridAutoPlayVideoHelper(R.id.live_list_item_auto_player_video);
        // The helper exists only after initData, which is why forceRefreshIfNeed and onDestroy
        // null-check it.
        mAutoPlayVideoHelper.attachToRecyclerView(mRefreshRecyclerView.getRecyclerView());
    }

    private String statLiveClick(CommonVideo video, View holder, int offset) {
        // The stat call uses the origin for the raw offset, while the extra JSON uses the origin
        // and position after the getStatLivePosition shift.
        String origin = getStatLiveOrigin(offset);
        int statPosition = getStatLivePosition(offset);
        LiveStat.statLiveClick(origin, video, isVideoPlaying(holder), statPosition);

        return LiveStat.generateLiveClickExtraJson(getStatLiveOrigin(statPosition), statPosition);
    }

    protected boolean isVideoPlaying(View holder) {
        View imageView = holder.findViewById(R.id.live_list_item_auto_player_video);
        // False when the item has no view under that id or it is not a playing AutoPlayVideoView.
        return imageView instanceof AutoPlayVideoView
                && ((AutoPlayVideoView) imageView).isPlaying();
    }

    /**
     * banner在列表的位置offset
     *
     * @param index index
     * @return banner position
     */
    protected int getStatLivePosition(int index) {
        // Adds 1 only when there is no banner view and no banners, e.g. index 3 becomes 4; once
        // initView has created mBannerView, the index comes back unchanged.
        return mBannerView == null && mBanners.isEmpty() ? index + 1 : index;
    }

    protected abstract String getStatLiveOrigin(int offset);

    protected void addBanner(BaseResponse resp) {
        if (resp == null) {
            LogUtils.d(TAG, "addBanner: data is null, return");
            return;
        }

        // Cleared before the empty check, so a page without banners empties mBanners while the
        // BannerView keeps showing its earlier content.
        mBanners.clear();
        List<Banner> list = BaseResponseExKt.getListResponse(resp, "banners", new TypeToken<List<Banner>>() {
        });
        if (CollectionHelper.isNullOrEmpty(list)) {
            LogUtils.d(TAG, "addBanner: banners is null or empty, return");
            return;
        }

        mBanners.addAll(list);
        mBannerView.handleBanner(mBanners);

        // The header is attached once, while the BannerView has no parent; the cast relies on the
        // adapter built in getAdapter.
        if (mBannerView.getParent() == null) {
            ((LiveListAdapter) mRefreshRecyclerView.getAdapter()).setHeaderView(mBannerView);
        }
    }

    @Override
    public void forceRefreshIfNeed() {
        if (isVisibleToUser()) {
            // A visible tab reloads only when it has no data; otherwise it just resumes auto-play.
            if (CollectionHelper.isNullOrEmpty(getData())) {
                forceRefresh();
            }

            if (mAutoPlayVideoHelper != null) {
                mAutoPlayVideoHelper.onResume();
            }
        } else {
            if (mAutoPlayVideoHelper != null) {
                mAutoPlayVideoHelper.onPause();
            }
        }
    }

    public void forceRefresh() {
        mRefreshRecyclerView.forceRefresh();
    }

    private List<CommonVideo> getData() {
        // Before initView there is no view, so an empty list stands in for the data.
        return mRefreshRecyclerView != null ? mRefreshRecyclerView.getData() : new ArrayList<>();
    }

    protected void observeRecyclerViewScroll() {
        mRefreshRecyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Exposure is reported each time scrolling settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    statLiveVisible();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The first scroll callback, which can come from the initial layout, gives the
                // first exposure report once.
                if (mRecyclerViewFirstVisible) {
                    statLiveVisible();
                    mRecyclerViewFirstVisible = false;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs the deferred report requested by resetLiveVisiblePosition(true) while the fragment
        // was stopped or hidden.
        if (mResetLiveVisibleWhenStop) {
            stateListVisibleWhenRevisible();
            mResetLiveVisibleWhenStop = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleHint) {
        super.setUserVisibleHint(isVisibleHint);
        LogUtils.d(TAG, "setUserVisibleHint " + isVisibleHint + ", " + this);

        // Only a tab nested in a parent fragment re-reports when it becomes visible.
        if (getParentFragment() != null && isVisibleToUser()) {
            stateListVisibleWhenRevisible();
        }
    }

    private void stateListVisibleWhenRevisible() {
        // Does nothing until the first report has happened, leaving that to the scroll listener.
        if (!mRecyclerViewFirstVisible) {
            resetLiveVisiblePosition();
            // The range is cleared first so the delayed report counts every visible row again.
            mRefreshRecyclerView.getRecyclerView().postDelayed(this::statLiveVisible, 400);
        }
    }

    protected void resetLiveVisiblePosition() {
        resetLiveVisiblePosition(false);
    }

    /**
     * reset live visible positiion
     *
     * @param resumeWhenStop true: reset in stop/hidden lifecycle, stat live visible later
     */
    protected void resetLiveVisiblePosition(boolean resumeWhenStop) {
        mFirstLiveVisiblePosition = RecyclerView.NO_POSITION;
        mLastLiveVisiblePosition = RecyclerView.NO_POSITION;

        if (resumeWhenStop) {
            mResetLiveVisibleWhenStop = true;
        }
    }

    protected void statLiveVisible() {
        // Subclasses can set this false to pause reporting while the list is hidden.
        if (!mLiveVisibleStatable) {
            StatServiceHelper.d(TAG, "statLiveVisible: mLiveVisibleStatable is false, return");
            return;
        }

        if (mRefreshRecyclerView.getGridLayoutManager() == null) {
            StatServiceHelper.d(TAG, "statLiveVisible: mRefreshRecyclerView.getGridLayoutManager() is null, return");
            return;
        }

        int first = mRefreshRecyclerView.getGridLayoutManager().findFirstVisibleItemPosition();
        int last = mRefreshRecyclerView.getGridLayoutManager().findLastVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) {
            StatServiceHelper.d(TAG, "statLiveVisible: first(%d) or last(%d) is RecyclerView.NO_POSITION, return", first, last);
            return;
        }

        LiveListAdapter adapter = (LiveListAdapter) mRefreshRecyclerView.getAdapter();
        int headViewCount = adapter.getHeaderLayoutCount();
        for (int i = first; i <= last; i++) {
            // Skips positions inside the last reported range, e.g. with [2, 7] reported and 5 to
            // 10 now visible, only 8, 9 and 10 are reported.
            if (i >= mFirstLiveVisiblePosition && i <= mLastLiveVisiblePosition) {
                StatServiceHelper.d(TAG, "statLiveVisible: i(%d) in [%d, %d], ignore", i, mFirstLiveVisiblePosition, mLastLiveVisiblePosition);
                // 避免重复统计
                continue;
            }

            // If the visibility check throws, the exception is swallowed and the row is still
            // considered.
            try {
                View view = mRefreshRecyclerView.getGridLayoutManager().findViewByPosition(i);
                if (view == null || view.getVisibility() != View.VISIBLE || !view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
                    StatServiceHelper.d(TAG, "statLiveVisible: view is not visible, continue");
                    continue;
                }
            } catch (Exception ignored) {
            }

            // Turns the adapter position into a data index, e.g. with one banner header, position
            // 3 maps to data 2 and position 0 to -1, which is skipped below.
            int dataIndex = i - headViewCount;

            // 排除HeaderView及数据越界情况
            StatServiceHelper.d(TAG, "statLiveVisible: headViewCount = " + headViewCount);
            if (dataIndex < 0 || dataIndex >= mRefreshRecyclerView.getData().size()) {
                StatServiceHelper.d(TAG, "statLiveVisible: header view or out of range, continue");
                continue;
            }

            if (mRefreshRecyclerView.getData().get(dataIndex) instanceof CommonVideo) {
                String origin = getStatLiveOrigin(dataIndex);
                // An empty origin from the subclass suppresses the report for that row.
                if (!TextUtils.isEmpty(origin)) {
                    CommonVideo item = (CommonVideo) mRefreshRecyclerView.getData().get(dataIndex);
                    StatServiceHelper.d(TAG, "origin: " + origin + " item: " + item.toJson());
                    LiveStat.statLiveVisible(origin, item, dataIndex);
                }
            }
        }

        // The whole visible range is saved, including rows skipped as not shown, so they are not
        // reported until the range is reset or they leave it.
        mFirstLiveVisiblePosition = first;
        mLastLiveVisiblePosition = last;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mAutoPlayVideoHelper != null) {
            mAutoPlayVideoHelper.onDestroy();
        }
    }

    /**
     * The list endpoint that the refresh logic requests.
     */
    public abstract String getLiveRequestUrl();
}
