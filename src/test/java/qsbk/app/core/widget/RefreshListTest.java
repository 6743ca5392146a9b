/*
 * Robolectric tests for paged, pull-to-refresh lists against a MockWebServer whose dispatcher
 * counts down failures, builds a page of items from the requested page number, and returns cursors
 * derived from that number. Each request URI is recorded, so the tests can check which pages and
 * cursors were asked for. A tab-page fragment is driven through first load, pull refresh, load
 * more, the end of data, a tab tap, and a reload after a user change. A failing first page is
 * checked with its retry, and a cursor-paged list is checked for the values it sends after its
 * first page.
 */
package qsbk.app.core.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static qsbk.app.core.net.LoopbackServerKt.idleUntil;
import static qsbk.app.core.net.LoopbackServerKt.idleUntilAnswered;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import qsbk.app.core.R;
import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.model.User;
import qsbk.app.core.net.okhttp.OkHttpHelper;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseTabListFragment;
import qsbk.app.core.utils.AppUtils;

/**
 * Paged lists against a loopback server that serves pages of "items", numbered by the page asked.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshListTest {

    private final MockWebServer mServer = new MockWebServer();
    /**
     * The dispatcher adds to this list from the server's thread while the test reads it, so both
     * sides lock on it.
     */
    private final List<Uri> mRequests = new ArrayList<>();
    /** Pages 1..mPages hold mPageSize items; the first mFailures requests fail. */
    private int mPages = 2;
    private int mPageSize = 10;
    /**
     * Counted down on each request; while it is still above zero, the request gets the error body.
     */
    private int mFailures;

    @Before
    public void setUp() throws Exception {
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                Uri uri = Uri.parse(request.getRequestUrl().toString());
                synchronized (mRequests) {
                    mRequests.add(uri);
                }
                try {
                    // Post-decrement: with mFailures at 1, only the first request fails, and after
                    // that the count goes below zero and never fails again.
                    if (mFailures-- > 0) {
                        return new MockResponse().setBody(new JSONObject().put("err", -110).put("err_msg", "服务器开小差").toString());
                    }
                    // The page number is read from "page" and, if that is missing, from "_page".
                    String pageParam = uri.getQueryParameter("page") != null ? uri.getQueryParameter("page") : uri.getQueryParameter("_page");
                    int page = Integer.parseInt(pageParam);
                    JSONArray items = new JSONArray();
                    // A page past mPages gives an empty items array but is still a success.
                    for (int i = 0; page <= mPages && i < mPageSize; i++) {
                        items.put("item " + page + "-" + i);
                    }
                    // The cursors are worked out from the page: for page 1 with mPages 2,
                    // next_order is "o1", next_offset is "f1", next_page is 2 and has_more is
                    // true. Page 2 gives has_more false.
                    return new MockResponse().setBody(new JSONObject().put("err", 0).put("page", page).put("items", items)
                            .put("next_order", "o" + page).put("next_page", page + 1).put("next_offset", "f" + page)
                            .put("next_count", mPageSize).put("has_more", page < mPages).toString());
                } catch (Exception e) {
                    // JSON building errors are rethrown unchecked, because dispatch cannot declare
                    // checked exceptions.
                    throw new IllegalStateException(e);
                }
            }
        });
        mServer.start();
        // The backend property points requests at the server's base URL with the trailing slash
        // removed; tearDown clears it again.
        System.setProperty(OkHttpHelper.BACKEND_PROPERTY, mServer.url("/").toString().replaceAll("/$", ""));
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(OkHttpHelper.BACKEND_PROPERTY);
        mServer.shutdown();
    }

    /**
     * Returns the value of the key for each recorded request in arrival order, with null where the
     * request lacks it.
     */
    private List<String> pagesAsked(String key) {
        synchronized (mRequests) {
            List<String> pages = new ArrayList<>();
            for (Uri uri : mRequests) {
                pages.add(uri.getQueryParameter(key));
            }
            return pages;
        }
    }

    /** A finger drag on the list from fromY to toY. */
    private static void drag(View view, float fromY, float toY) {
        // Sends a down event, five evenly spaced moves 10 ms apart, and an up event at 60 ms,
        // which the list handles as one drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    static RefreshRecyclerView.RefreshLogicListener<String> itemsListener() {
        return new RefreshRecyclerView.RefreshLogicListener<String>() {
            @Override
            public RecyclerView.Adapter<?> getAdapter(List<String> data) {
                return new BaseQuickAdapter<String, BaseViewHolder>(data) {
                    @Override
                    protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
                        TextView row = new TextView(parent.getContext());
                        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                        return new BaseViewHolder(row);
                    }

                    @Override
                    protected void convert(BaseViewHolder helper, String item) {
                        ((TextView) helper.itemView).setText(item);
                    }
                };
            }

            @Override
            public String getRequestUrl() {
                return "https://api.list.example/v1/items";
            }

            @Override
            public List<String> onSuccess(BaseResponse response) {
                List<String> items = new ArrayList<>();
                // The items are read from the raw response JSON as strings, in server order.
                JSONArray array = response.parent.optJSONArray("items");
                for (int i = 0; i < array.length(); i++) {
                    items.add(array.optString(i));
                }
                return items;
            }
        };
    }

    /** A tab page of items, as the app's list pages are built. */
    public static class ItemsFragment extends BaseTabListFragment<String> {
        @Override
        protected void initData() {
            super.initData();
            mRefreshRecyclerView.buildRefreshLogic(itemsListener());
        }

        RefreshRecyclerView<String> list() {
            return mRefreshRecyclerView;
        }
    }

    private ItemsFragment mFragment;
    private ActivityController<FragmentActivity> mActivity;

    private RefreshRecyclerView<String> showTabPage() {
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup();
        mFragment = new ItemsFragment();
        // Adding the fragment into the content view lays the list out on screen, so drags and
        // scrolls reach it.
        mActivity.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment).commitNow();
        return mFragment.list();
    }

    @Test
    public void aTabPageLoadsRefreshesAndLoadsMoreUntilNoMore() throws Exception {
        RefreshRecyclerView<String> list = showTabPage();
        // The first load asks for page 1 and fills 10 items.
        idleUntil(() -> list.dataSize() == 10 && !list.isRefreshing());
        assertEquals("item 1-0", list.getData().get(0));

        drag(list, 100, 400);
        idleUntil(() -> pagesAsked("page").size() == 2 && !list.isRefreshing());
        // A pull down at the top asks for page 1 again and replaces the data, so the count stays
        // 10 rather than becoming 20.
        assertEquals(10, list.dataSize());

        drag(list, 400, 100);
        // A pull up appends page 2, giving 20 items.
        idleUntil(() -> list.dataSize() == 20 && !list.isRefreshing());

        // Scrolling to the end asks for page 3, which is empty; a pull from the bottom then says so.
        list.getRecyclerView().scrollBy(0, 1000);
        // The scroll asks for page 3, which is empty, and the list's page moves on to 4; the pull
        // from the bottom then asks for page 4.
        idleUntil(() -> list.getPage() == 4);
        drag(list, 400, 100);
        idleUntil(() -> pagesAsked("page").size() == 5 && !list.isRefreshing());
        assertEquals(List.of("1", "1", "2", "3", "4"), pagesAsked("page"));
        assertEquals(20, list.dataSize());
        // The empty pages add nothing, so the count stays 20, and the end of data is shown as a
        // toast.
        assertEquals("没有更多内容了", ShadowToast.getTextOfLatestToast());

        // A second tap on the tab goes back to the top.
        assertEquals(List.of(), idleUntilAnswered(() -> {
            mFragment.onTabClick();
            // The two seconds of looper time let the scroll to the top finish; the empty result
            // shows that the tap asked for nothing.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        }));
        assertEquals(0, list.getGridLayoutManager().findFirstCompletelyVisibleItemPosition());

        // Another user signs in: back on screen, the page reloads from page 1.
        User user = new User();
        user.originId = 9001;
        AppUtils.getInstance().getUserInfoProvider().setUser(user);
        // Pausing and resuming with a different user makes the page reload from page 1, as the
        // sixth request.
        mActivity.pause().resume();
        idleUntil(() -> pagesAsked("page").size() == 6 && !list.isRefreshing());
        assertEquals("1", pagesAsked("page").get(5));
        assertEquals(10, list.dataSize());
        // Back on screen again with that user: the loaded list stays.
        assertEquals(List.of(), idleUntilAnswered(() -> mActivity.pause().resume()));
        assertEquals(10, list.dataSize());
    }

    @Test
    public void aFailedFirstPageShowsTheErrorAndRetryLoadsAgain() throws Exception {
        // The first request fails and the server has no pages, so the retry gets an empty success.
        mFailures = 1;
        mPages = 0;
        RefreshRecyclerView<String> list = showTabPage();
        EmptyPlaceholderViewNew empty = list.getEmptyView();
        idleUntil(() -> pagesAsked("page").size() == 1 && !list.isRefreshing());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, list.getRecyclerView().getVisibility());
        // On failure, the placeholder shows the server's err_msg and the list itself is hidden.
        assertEquals("服务器开小差", ((TextView) empty.findViewById(R.id.empty_text)).getText().toString());

        empty.findViewById(R.id.empty_action).performClick();
        idleUntil(() -> pagesAsked("page").size() == 2 && !list.isRefreshing());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("这里什么都没有", ((TextView) empty.findViewById(R.id.empty_text)).getText().toString());
        // After an empty success the placeholder shows its empty text and hides the retry action.
        assertEquals(View.GONE, empty.findViewById(R.id.empty_action).getVisibility());
    }

    @Test
    public void aCursorPagedListSendsThePreviousPagesCursorUntilNoMore() throws Exception {
        // The page size of 15 comes back as next_count, and the list sends it back as count.
        mPageSize = 15;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PageRefreshRecyclerView<String> list = new PageRefreshRecyclerView<>(activity);
        activity.setContentView(list);
        list.buildRefreshLogic(itemsListener());
        // forceRefresh starts the first load.
        list.forceRefresh();
        idleUntil(() -> list.dataSize() == 15 && !list.isRefreshing());
        // Pull-down refresh is off for this list: a pull at the top asks nothing.
        assertEquals(List.of(), idleUntilAnswered(() -> drag(list, 100, 400)));
        list.getRecyclerView().scrollBy(0, 1000);
        // Page 2 answers has_more false, so the list stops at 30 items.
        idleUntil(() -> list.dataSize() == 30 && !list.getHasMore() && !list.isRefreshing());
        // Once there is no more data, further scrolling asks for nothing.
        assertEquals(List.of(), idleUntilAnswered(() -> list.getRecyclerView().scrollBy(0, 1000)));

        assertEquals(List.of("1", "2"), pagesAsked("_page"));
        Uri second = mRequests.get(1);
        // The second request carries the cursors from page 1's answer (order o1, page 2, offset
        // f1, count 15); the first request had no order.
        assertEquals("o1", second.getQueryParameter("order"));
        assertEquals("2", second.getQueryParameter("page"));
        assertEquals("f1", second.getQueryParameter("offset"));
        assertEquals("15", second.getQueryParameter("count"));
        assertEquals(null, mRequests.get(0).getQueryParameter("order"));
    }
}
