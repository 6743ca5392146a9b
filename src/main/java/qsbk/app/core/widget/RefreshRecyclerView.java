/*
 * Shows a paged, network-loaded list inside a layout that refreshes on a pull from either the top
 * or the bottom, with a placeholder view for the empty and error states. buildRefreshLogic must
 * run before any load, because it stores the RefreshLogicListener and creates the adapter, layout
 * manager, and the scroll and pull listeners. A pull down or forceRefresh resets the page to 1 and
 * calls load. A pull up, or scrolling down near the end, goes through loadMore. load sends the
 * request, and onRequestSuccess clears the list on page 1, appends the converted items and takes
 * the next page number from the response. The list, adapter and placeholder all depend on the
 * shared mData, mPage, mLoading and mHasMore fields.
 */
package qsbk.app.core.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.R;
import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.net.NetworkRequestBuilder;
import qsbk.app.core.net.convert.Convert;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.stat.StatServiceHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;

public class RefreshRecyclerView<T> extends SwipeRefreshLayoutBoth {
    private static final String TAG = "RefreshRecyclerView";
    /**
     * After a successful load, if fewer than this many items are held and more may remain,
     * loadMore runs at once so that a short first page gets filled out.
     */
    private static final int LOAD_MORE_SLOP = 6;
    private static final int DEFAULT_COLUMN_NUM = 1;
    private static final int DEFAULT_ORIENTATION = RecyclerView.VERTICAL;
    private static final String DEFAULT_PAGE_KEY = "page";
    private static final int PAGE_FIRST = 1;
    public EmptyPlaceholderViewNew mEmptyView;
    /**
     * Used both as the request parameter that carries the page number and as the response field
     * read back to get the next page.
     */
    protected String mPageKey = DEFAULT_PAGE_KEY;
    private boolean mEnablePullDownToRefresh = true;
    private boolean mEnablePullUpToRefresh = true;
    private GridLayoutManager mGridLayoutManager;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter<?> mAdapter;
    private RefreshLogicListener<T> mListener;
    private int mItemSpace;//单位是dp
    /**
     * Set true when a request starts and false in onFinished, so that scrolls, pull-ups and
     * forceRefresh do not start overlapping loads; the pull-down path does not check it.
     */
    private boolean mLoading = false;
    /**
     * Cleared when a page comes back null or empty, or when a request fails, which stops
     * scroll-triggered loading until a later success returns items.
     */
    private boolean mHasMore = true;
    private int mOrientation = DEFAULT_ORIENTATION;
    private int mColumnNum = DEFAULT_COLUMN_NUM;
    private String mRefreshTag;
    /**
     * The single list handed to the adapter, so every change must happen in place on this instance
     * for the adapter to see it.
     */
    private final List<T> mData = new ArrayList<>();
    //起始1
    private int mPage = PAGE_FIRST;
    private boolean mForbiddenLoadMore = false;

    public RefreshRecyclerView(Context context) {
        super(context, null);
        init(context, null);
    }

    public RefreshRecyclerView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * The placeholder is added after the RecyclerView, so both fill the layout with the
     * placeholder stacked above it. A null or empty pageKey attribute falls back to "page", and
     * recycle in the finally block runs even if reading an attribute throws.
     */
    private void init(Context context, AttributeSet attrs) {
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mEmptyView = new EmptyPlaceholderViewNew(getContext());
        addView(mEmptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RefreshRecyclerView);
            try {
                mColumnNum = typedArray.getInteger(R.styleable.RefreshRecyclerView_columnNum, DEFAULT_COLUMN_NUM);
                mItemSpace = typedArray.getInteger(R.styleable.RefreshRecyclerView_itemSpace, 0);
                mOrientation = typedArray.getInteger(R.styleable.RefreshRecyclerView_orient, DEFAULT_ORIENTATION);
                mPageKey = typedArray.getString(R.styleable.RefreshRecyclerView_pageKey);
                if (TextUtils.isEmpty(mPageKey)) {
                    mPageKey = DEFAULT_PAGE_KEY;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                typedArray.recycle();
            }
        }
    }

    public void buildRefreshLogic(RefreshLogicListener<T> listener) {
        buildRefreshLogic(null, listener);
    }

    /**
     * Copies the given items into mData rather than keeping the caller's list. The adapter
     * receives mData, so later changes to the caller's list never show.
     */
    public void buildRefreshLogic(List<T> data, RefreshLogicListener<T> listener) {
        mListener = listener;
        if (data != null && !data.isEmpty()) {
            mData.addAll(data);
        }
        mAdapter = mListener.getAdapter(mData);

        setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection direction) {
                // A top pull resets the page to 1, so the next success replaces the list instead
                // of appending to it.
                if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.TOP) {
                    setRefreshRequestParams();
                    load(mListener.isSilent());
                    if (mListener != null) {
                        StatServiceHelper.get().onRefreshEvent(mListener.getTag());
                    }
                } else if (direction == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
                    if (!mLoading) {
                        loadMore();
                    }
                }
            }
        });

        // Column count and orientation come from the XML attributes; with the default of one
        // column the grid lays out as a plain list.
        mGridLayoutManager = new SafeGridLayoutManager(getContext(), mColumnNum, mOrientation, false);
        mRecyclerView.setLayoutManager(mGridLayoutManager);

        if (mAdapter instanceof BaseQuickAdapter) {
            ((BaseQuickAdapter) mAdapter).bindToRecyclerView(mRecyclerView);
        } else {
            mRecyclerView.setAdapter(mAdapter);
        }
        // The itemSpace attribute is read in dp and converted to pixels here.
        if (mItemSpace > 0) {
            mRecyclerView.addItemDecoration(new SpaceItemDecoration(WindowUtils.dp2Px(mItemSpace)));
        }
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        //提高RecyclerView的性能
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only positive vertical movement counts, so a horizontal scroll (dy of 0) never
                // triggers a load.
                if (!mLoading && mHasMore && dy > 0) {
                    loadMore();
                }
            }
        });
        setOnChildScrollCallback(new OnChildScrollCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayoutBoth parent, View child) {
                // A true result means the child can still scroll. The flag checked against the
                // upward (-1) direction is mEnablePullDownToRefresh, and the downward (1) one is
                // mEnablePullUpToRefresh.
                return !mEnablePullDownToRefresh || parent.canScrollVertically(child, -1);
            }

            @Override
            public boolean canChildScrollDown(SwipeRefreshLayoutBoth parent, View child) {
                // Returning true makes the layout treat the child as still scrollable, so a bottom
                // refresh never starts while pull-up is disabled; otherwise it starts only once
                // the list cannot scroll further down.
                return !mEnablePullUpToRefresh || parent.canScrollVertically(child, 1);
            }
        });
        // Stays hidden until a load result decides between the list, the empty state and the error
        // state.
        mEmptyView.hide();
    }

    public void setForbiddenLoadMore(boolean forbiddenLoadMore) {
        this.mForbiddenLoadMore = forbiddenLoadMore;
    }

    /**
     * Loads only when the last visible position reaches within one row of the end. For example,
     * with 2 columns, 20 items, first visible 12 and 6 children, 18 >= 18 triggers a load, while
     * first visible 10 gives 16 < 18. Otherwise it retracts the refresh indicator that a pull-up
     * may have shown.
     */
    protected void loadMore() {
        if (mForbiddenLoadMore) {
            return;
        }
        int childCount = mGridLayoutManager.getChildCount();
        int itemCount = mGridLayoutManager.getItemCount();
        int firstVisibleItemPosition = mGridLayoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItemPosition + childCount >= itemCount - mColumnNum) {
            setLoadMoreRequestParams();
            load(false);
            if (mListener != null) {
                StatServiceHelper.get().onLoadMoreEvent(mListener.getTag());
            }
        } else {
            setRefreshing(false);
        }
    }

    /**
     * Normally onRequestSuccess has already set mPage to the next page. Only when it still holds
     * 1, because no success has advanced it, is it moved to 2, so that page 1 is not fetched again
     * as "more".
     */
    protected void setLoadMoreRequestParams() {
        if (isFirstPage()) {
            mPage++;
        }
    }

    protected void setRefreshRequestParams() {
        mPage = PAGE_FIRST;
    }

    /**
     * Overrides the page that the next request sends; setting it to 1 makes the next success
     * replace the list.
     */
    public void updatePage(int page) {
        this.mPage = page;
    }

    /**
     * 强制刷新
     */
    public void forceRefresh() {
        // Unhides the view and enables it, then posts the load so it runs on a later pass of the
        // main thread. A load already in flight makes the posted work do nothing.
        mEmptyView.hide();
        setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility((View) this, VISIBLE);
        setEnabled(true);
        this.post(new Runnable() {
            @Override
            public void run() {
                if (!mLoading) {
                    setRefreshing(true);
                    setRefreshRequestParams();
                    load(mListener.isSilent());
                    if (mListener != null) {
                        StatServiceHelper.get().onRefreshEvent(mListener.getTag());
                    }
                }
            }
        });
    }

    public void setRefreshTag(String tag) {
        this.mRefreshTag = tag;
    }

    private String getRequestTag() {
        // With no tag set and page 3, the result is "RefreshRecyclerView-3".
        return (TextUtils.isEmpty(mRefreshTag) ? TAG : mRefreshTag) + "-" + mPage;
    }

    private void load(boolean isSilent) {
        if (mListener == null) {
            LogUtils.e(TAG, "load: mListener is null, return");
            return;
        }
        // Must be set before the request so scroll events during the request do not start another;
        // onFinished clears it.
        mLoading = true;
        NetworkRequestBuilder.url(mListener.getRequestUrl())
                .isSilent(isSilent)
                .method(0)
                .tag(getRequestTag())
                .params(new NetworkRequestBuilder.InjectParamListener() {
                    @Override
                    public Map<String, String> injectParams() {
                        // The page entry is written into whichever map the listener returned,
                        // using mPage as it stands when the parameters are injected; a null map
                        // means the page is the only parameter.
                        Map<String, String> params = mListener.getRequestParams();
                        if (params == null) {
                            params = new HashMap<>();
                        }
                        //请求页数
                        params.put(mPageKey, "" + mPage);
                        return params;
                    }
                })
                .onSuccess(new NetworkRequestBuilder.OnSuccessCallback() {
                    @Override
                    public void run(BaseResponse baseResponse) {
                        // The listener sets the placeholder content first, so it is ready if the
                        // empty state is then shown.
                        mListener.setEmptyContent(mEmptyView);
                        mRecyclerView.setVisibility(VISIBLE);
                        VdsAgent.onSetViewVisibility((View) mRecyclerView, VISIBLE);
                        onRequestSuccess(baseResponse);
                        if (mData == null || mData.isEmpty()) {
                            mEmptyView.show();
                        } else {
                            mEmptyView.hide();
                            // A short but nonempty result pulls the next page straight away;
                            // loadMore still applies its end-of-list position check.
                            if (mData.size() < LOAD_MORE_SLOP && mHasMore) {
                                loadMore();
                            }
                        }
                    }
                })
                .onFailed(new NetworkRequestBuilder.OnFailedCallback() {
                    @Override
                    public void run(int code, String message) {
                        // With nothing to show, the error state replaces the list, and in an
                        // Activity its retry action calls forceRefresh; without an Activity the
                        // placeholder is hidden and the view shows nothing.
                        if (mData.isEmpty()) {
                            //当数据为空时，显示异常信息
                            if (getContext() instanceof Activity) {
                                mEmptyView.showError(((Activity) getContext()), code, message, v -> {
                                    forceRefresh();
                                });
                            } else {
                                mEmptyView.hide();
                            }
                            mRecyclerView.setVisibility(GONE);
                            VdsAgent.onSetViewVisibility((View) mRecyclerView, GONE);
                        } else {
                            //当数据不为空时，继续显示列表
                            mEmptyView.hide();
                            mRecyclerView.setVisibility(VISIBLE);
                            VdsAgent.onSetViewVisibility((View) mRecyclerView, VISIBLE);
                        }
                        // Failure stops scroll-triggered paging; a pull down or forceRefresh
                        // starts again from page 1.
                        mHasMore = false;
                        mListener.onFailed(code, message);
                    }
                })
                .onFinished(new NetworkRequestBuilder.OnFinishedCallback() {
                    @Override
                    public void run() {
                        // Clears the indicator and the loading flag so the next pull or scroll can
                        // start a load.
                        setRefreshing(false);
                        mLoading = false;
                        mListener.onFinished();
                    }
                })
                .request();
    }

    protected void onRequestSuccess(BaseResponse baseResponse) {
        // mPage still holds the page that was just requested, so a page-1 result replaces the
        // whole list.
        if (isFirstPage()) {
            mData.clear();
        }
        List<T> datas = mListener.onSuccess(baseResponse);
        mHasMore = datas != null && datas.size() > 0;
        if (mHasMore) {
            mData.addAll(datas);
        } else {
            // The "no more content" toast appears only when the bottom indicator is showing, that
            // is, after a user pull-up.
            if (isRefreshing() && getDirection() == SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection.BOTTOM) {
                ToastUtil.Short(R.string.no_more_content);
            }
        }
        mAdapter.notifyDataSetChanged();
        // The next page is the response's page field plus one, or the requested page plus one when
        // that field is missing. For example, a response with page 3 sets mPage to 4.
        mPage = baseResponse.parent.optInt(mPageKey, mPage) + 1;
    }

    public boolean isDataEmpty() {
        return mData.isEmpty();
    }

    public int dataSize() {
        return mData.size();
    }

    public void clearData() {
        mData.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void updateData(List<T> data) {
        // Replaces the contents in place, because the adapter holds this same list instance.
        mData.clear();
        mData.addAll(data);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void addItem(int index, T item) {
        mData.add(index, item);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the first item equal to the given one and notifies only that position, so the removal
     * animates. Returns -1 for a null item, an empty list or no match.
     */
    public int removeItem(T item) {
        if (item == null || mData.isEmpty()) {
            return -1;
        }
        int index = mData.indexOf(item);
        if (index != -1) {
            mData.remove(index);
            if (mAdapter != null) {
                mAdapter.notifyItemRemoved(index);
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns the live list backing the adapter; direct changes need an adapter notify to show.
     */
    public List<T> getData() {
        return mData;
    }

    public int getPage() {
        return mPage;
    }

    public boolean isFirstPage() {
        return mPage == PAGE_FIRST;
    }

    public GridLayoutManager getGridLayoutManager() {
        return mGridLayoutManager;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return mAdapter;
    }

    public EmptyPlaceholderViewNew getEmptyView() {
        return mEmptyView;
    }

    public int getColumnNum() {
        return mColumnNum;
    }

    /**
     * Read by the scroll callback on every gesture, so it takes effect at any time; the same holds
     * for the pull-down setter.
     */
    public void setPullUpToRefresh(boolean enablePullUpToRefresh) {
        this.mEnablePullUpToRefresh = enablePullUpToRefresh;
    }

    public void setPullDownToRefresh(boolean enablePullDownToRefresh) {
        this.mEnablePullDownToRefresh = enablePullDownToRefresh;
    }

    /**
     * Supplies the URL, parameters, adapter and response conversion for a RefreshRecyclerView.
     * getAdapter is called once in buildRefreshLogic with the live list. A null or empty onSuccess
     * result ends paging.
     */
    public static abstract class RefreshLogicListener<T> {
        public abstract RecyclerView.Adapter<?> getAdapter(List<T> data);

        public abstract String getRequestUrl();

        public abstract List<T> onSuccess(BaseResponse response);

        public void onFailed(int code, String errorMsg) {
        }

        public void onFinished() {
        }

        public String getTag() {
            return null;
        }

        /**
         * Runs on every successful response, before the placeholder may be shown.
         */
        public void setEmptyContent(EmptyPlaceholderViewNew emptyView) {
            emptyView.setEmptyContent(false, R.drawable.empty_about_content, AppUtils.getString(R.string.empty), 0, R.string.click_to_refresh, null);
        }

        public Map<String, String> getRequestParams() {
            return null;
        }

        /**
         * Applies to top refreshes and forceRefresh; load-more requests always pass false.
         */
        public boolean isSilent() {
            return false;
        }
    }

    /**
     * The older form of the list logic: the URL, an adapter over the list's own ArrayList, and a
     * {@link Convert} that reads one item from each answer's body.
     */
    public static abstract class RefreshDateSource<T> extends RefreshLogicListener<T> {
        public abstract String getUrl();

        public abstract RecyclerView.Adapter getAdapter(ArrayList<T> data);

        public abstract Convert<T> getConvert();

        @Override
        public RecyclerView.Adapter<?> getAdapter(List<T> data) {
            // The list passed in is the view's own ArrayList, which is why the cast holds when
            // buildRefreshLogic makes the call.
            return getAdapter((ArrayList<T>) data);
        }

        @Override
        public String getRequestUrl() {
            return getUrl();
        }

        @Override
        public List<T> onSuccess(BaseResponse response) {
            // The whole response body becomes one item, so each page adds at most one item and a
            // null result ends paging.
            T item = getConvert().convert(response.parent.toString());
            return item == null ? null : Collections.singletonList(item);
        }
    }
}
