/*
 * Keeps static state for the live room on screen and for the list of rooms a viewer can swipe up
 * or down to. Setting the living activity either starts loading that list or clears it. Each load
 * fetches twenty rooms per page, drops rooms already held, and adds the rest to the end or the
 * front depending on where the viewer stands. A single delayed runnable on the app handler
 * re-checks the list every minute while a living activity exists. It also records red envelope ids
 * passed to setRobedRedEnvelopes.
 */
package qsbk.app.live.ui.helper;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.live.ui.LiveBaseActivity;

public class LiveHelper {

    private static final String TAG = "LiveHelper";
    /**
     * Created on first use, so a null list means no id was recorded yet.
     */
    private static List<Long> mRobedRedEnvelopes;

    /**
     * When null, clearSwitchLives resets the swipe list, index and page; otherwise it only cancels
     * the pending refresh.
     */
    private static LiveBaseActivity mLivingActivity;
    /**
     * Rooms in swipe order; mSwitchIndex points at the one being watched, earlier entries are
     * reached by getPrevLive and later ones by getNextLive.
     */
    private static LinkedList<CommonVideo> mSwitchLives;
    private static int mSwitchIndex;
    /**
     * Set after every successful load; starting at 0 makes the first elapsed-time check exceed
     * CHECK_INTERVAL.
     */
    private static long mLastLoadTime;// 防止重复请求网络
    private static final long CHECK_INTERVAL = 60 * 1000; // 1分钟
    /**
     * Next page to request, starting at 1; reset only by clearSwitchLives when no living activity
     * is set.
     */
    private static int mSwitchPage = 1;

    /**
     * A resumed activity triggers a load check; a null or paused one goes to clearSwitchLives,
     * which for a non-null paused activity only cancels the scheduled refresh.
     */
    public static void setLivingActivity(LiveBaseActivity activity) {
        mLivingActivity = activity;
        if (mLivingActivity != null) {
            if (mLivingActivity.isOnResume) {
                loadSwitchLivesIfNeed();
            } else {
                clearSwitchLives();
            }
        } else {
            clearSwitchLives();
        }
    }

    public static void stopLivingActivity() {
        if (mLivingActivity != null) {
            mLivingActivity.setStopLive();
        }
    }

    public static boolean hasLivingActivity() {
        return mLivingActivity != null && !mLivingActivity.isFinishing();
    }

    public static LiveBaseActivity getLivingActivity() {
        return mLivingActivity;
    }

    /**
     * With no living activity or anchor, the id getters return 0 and the name getter returns an
     * empty string.
     */
    public static long getLivingRoomId() {
        return mLivingActivity != null ? mLivingActivity.getRoomId() : 0;
    }

    public static User getLivingAnchor() {
        return mLivingActivity != null ? mLivingActivity.getAnchor() : null;
    }

    public static String getLivingAnchorName() {
        User anchor = getLivingAnchor();
        return anchor != null ? anchor.getName() : "";
    }

    public static long getLivingAnchorId() {
        User anchor = getLivingAnchor();
        return anchor != null ? anchor.getOriginId() : 0;
    }

    public static void setRobedRedEnvelopes(long redEnvelopeId) {
        if (mRobedRedEnvelopes == null) {
            mRobedRedEnvelopes = new ArrayList<>();
        }
        if (!mRobedRedEnvelopes.contains(redEnvelopeId)) {
            mRobedRedEnvelopes.add(redEnvelopeId);
        }
    }

    public static boolean isRobedRedEnvelopes(long redEnvelopeId) {
        return mRobedRedEnvelopes != null && mRobedRedEnvelopes.contains(redEnvelopeId);
    }

    /**
     * Reloads unless the viewer is well inside the list: with 10 rooms at index 5, 5+2<10 holds,
     * so it loads only after a minute; at index 8, or at index 0 or 1, it loads at once. Either
     * way the one-minute refresh is rescheduled.
     */
    public static void loadSwitchLivesIfNeed() {
        int size = mSwitchLives != null ? mSwitchLives.size() : 0;
        long offset = System.currentTimeMillis() - mLastLoadTime;
        LogUtils.d(TAG, "refresh switch live data index " + mSwitchIndex + " size " + size + " offset " + offset);
        if (size > 1 && mSwitchIndex > 1) {
            if (mSwitchIndex + 2 < mSwitchLives.size()) {
                if (offset >= CHECK_INTERVAL) {
                    loadSwitchLives();
                }
            } else {
                loadSwitchLives();
            }
        } else {
            loadSwitchLives();
        }
        checkAutoRefresh();
    }

    private static void checkAutoRefresh() {
        // 1分钟后检查是否需要刷新上下切换的列表
        AppUtils.getInstance().getHandler().removeCallbacks(mRefreshLiveRunnable);
        AppUtils.getInstance().getHandler().postDelayed(mRefreshLiveRunnable, CHECK_INTERVAL);
    }

    /**
     * 加载上下切换的直播间列表
     */
    public static void loadSwitchLives() {
        if (mSwitchLives == null) {
           mSwitchLives = new LinkedList<>();
        }

        boolean first = mSwitchLives.isEmpty();
        // Captured now so the response can tell whether mSwitchPage moved on while the request was
        // in flight.
        final int page = mSwitchPage;
        NetRequest.getInstance().get("https://live.app.example/v1/live/stream/in/list", new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("page", String.valueOf(page));
                map.put("count", "20");
                return map;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                int streamType = response.getSimpleDataInt("stream_type");
                List<CommonVideo> lives = BaseResponseExKt.getListResponse(response, "feeds", new TypeToken<List<CommonVideo>>(){});
                if (lives != null && lives.size() > 0) {
                    // A response arriving a minute or more after the previous load replaces the
                    // held rooms instead of extending them; the page counter is not reset here.
                    if (!mSwitchLives.isEmpty() && System.currentTimeMillis() - mLastLoadTime >= CHECK_INTERVAL) {
                        LogUtils.d(TAG, "load switch live data over 1 minute, then clear data and reload");
                        mSwitchLives.clear();
                        mSwitchIndex = 0;
                    }

                    // 当前位置在后半段则追加到尾部，否则插入到头部
                    int size = mSwitchLives.size();
                    // With 10 rooms, index 5 or more appends to the tail and index 4 prepends.
                    boolean addToTail = mSwitchIndex >= size/2;
                    for (CommonVideo live : lives) {
                        live.stream_type = streamType;
                        boolean found = false;
                        // Rooms match on author origin id plus origin; an empty list is only
                        // checked against the room being watched.
                        if (size != 0) {
                            for (CommonVideo local : mSwitchLives) {
                                if (local.author.getOriginId() == live.author.getOriginId() && local.author.getOrigin() == live.author.getOrigin()) {
                                    found = true;
                                    break;
                                }
                            }
                        } else {
                            if (mLivingActivity != null && mLivingActivity.mLive != null && mLivingActivity.mLive.author != null &&
                                    mLivingActivity.mLive.author.getOriginId() == live.author.getOriginId() &&
                                    mLivingActivity.mLive.author.getOrigin() == live.author.getOrigin()) {
                                found = true; // 跳过当前正在观看的直播
                            }
                        }
                        if (!found) {
                            if (addToTail) {
                                mSwitchLives.addLast(live);
                            } else {
                                mSwitchLives.addFirst(live);
                                // Each insertion at the head shifts the index so it stays on the
                                // room the viewer is in.
                                mSwitchIndex++;
                            }
                        }
                    }
                    // 如果本地为空，添加当前观看的直播到中间位置
                    if (size == 0 && mSwitchIndex == 0 && mLivingActivity != null && mLivingActivity.mLive != null) {
                        // Example: 19 new rooms give index 9, so the watched room has 9 rooms
                        // before it and 10 after.
                        mSwitchIndex = mSwitchLives.size()/2;
                        mSwitchLives.add(mSwitchIndex, mLivingActivity.mLive);
                    }
                }
                // Page and timestamp advance even when the response held no entries; a second
                // answer for the same page, or one from before a reset, leaves the page as it is.
                if (page == mSwitchPage) {
                    mSwitchPage++;
                }
                mLastLoadTime = System.currentTimeMillis();
                checkAutoRefresh();
            }
        }, "next_lives", first);
    }

    public static CommonVideo getPrevLive(boolean change) {
        return getLive(-1, change);
    }

    public static CommonVideo getNextLive(boolean change) {
        return getLive(1, change);
    }

    /**
     * Runs the load check on every call, then returns the entry offset steps away, or null when
     * that falls outside the list; only change=true moves the index, so index 3 with offset -1
     * returns entry 2 and sets the index to 2.
     */
    public static CommonVideo getLive(int offset, boolean change) {
        loadSwitchLivesIfNeed();
        if (mSwitchLives != null && mSwitchIndex + offset >= 0 && mSwitchIndex + offset < mSwitchLives.size()) {
            CommonVideo live = mSwitchLives.get(mSwitchIndex + offset);
            if (change) {
                mSwitchIndex += offset;
            }
            return live;
        }
        return null;
    }

    public static void clearSwitchLives() {
        if (mLivingActivity == null) {
            if (mSwitchLives != null) {
                mSwitchLives.clear();
            }
            mSwitchIndex = 0;
            mSwitchPage = 1;
        }
        AppUtils.getInstance().getHandler().removeCallbacks(mRefreshLiveRunnable);
    }

    private static Runnable mRefreshLiveRunnable = new Runnable() {
        @Override
        public void run() {
            // If this is false nothing reschedules the runnable, so the minute cycle stops.
            boolean flag = LiveHelper.hasLivingActivity();
            LogUtils.d(TAG, "refresh switch live data " + flag);
            if (flag) {
                loadSwitchLivesIfNeed();
            }
        }
    };
}
