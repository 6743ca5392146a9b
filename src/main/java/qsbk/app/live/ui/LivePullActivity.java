package qsbk.app.live.ui;

import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.live.R;
import qsbk.app.live.presenter.stream.OnStreamMediaPullListener;
import qsbk.app.live.presenter.stream.OnStreamMediaPullStateListener;
import qsbk.app.live.ui.helper.LiveHelper;

/**
 * The viewer's live room (route /live/detail, what toLive opens): loads the room's detail by its
 * anchor, shows the anchor, count and messages, and joins the room's websocket.
 */
@Route(path = ARouterConstants.Path.Live.DETAIL)
public class LivePullActivity extends LiveBaseActivity {

    /** The route's keys: ARouter puts a route query's values into the extras only for declared keys. */
    @Autowired(name = ARouterConstants.Param.Stat.SOURCE)
    public String mStatSource;
    @Autowired(name = ARouterConstants.Param.Stat.TAP_INDEX)
    public int mStateTapIndex;
    public int mFrom;

    @Autowired(name = ARouterConstants.Param.User.ID)
    String mCreatorId;
    @Autowired(name = ARouterConstants.Param.User.SOURCE)
    long mCreatorSource;
    /** The size of the played stream as the player last reported it. */
    private int mStreamWidth;
    private int mStreamHeight;

    private final OnStreamMediaPullStateListener mStreamMediaPullStateListener = new OnStreamMediaPullStateListener() {
        @Override
        public void onBuffering() {
            showConnecting();
        }

        @Override
        public void onConnect() {
            hideConnecting();
        }

        @Override
        public void onError() {
            showConnecting();
        }

        @Override
        public void onRenderedFirstFrame(int width, int height) {
            hideConnecting();
        }

        @Override
        public void onPlayerError(int what, String message) {
            showConnecting();
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            mStreamWidth = width;
            mStreamHeight = height;
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.live_pull_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        mStatSource = getIntent().getStringExtra(ARouterConstants.Param.Stat.SOURCE);
        mStateTapIndex = getIntent().getIntExtra(ARouterConstants.Param.Stat.TAP_INDEX, 0);
        mCreatorId = getIntent().getStringExtra(ARouterConstants.Param.User.ID);
        mCreatorSource = getIntent().getLongExtra(ARouterConstants.Param.User.SOURCE, 0);
        CommonVideo live = (CommonVideo) getIntent().getSerializableExtra(ARouterConstants.Param.Common.DATA);
        if (live != null && live.author != null) {
            mCreatorId = live.author.getOriginIdStr();
            mCreatorSource = live.author.getOrigin();
        }
        if (mStreamMediaPresenter != null) {
            mStreamMediaPresenter.init(mCameraView, mStreamMediaPullStateListener);
        }
        loadLiveDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In front with its room known: the list of rooms to swipe through loads (LiveHelper places
        // the watched room in it); before that, the room's detail loads it.
        if (mLive != null) {
            LiveHelper.setLivingActivity(this);
        }
        // Back in front, a room still live joins its websocket again if it dropped meanwhile.
        if (mLiving) {
            tryConnectWebSocket();
        }
    }

    /** The room's data: the anchor's wish shows on its label (its gifts as the gift config has them). */
    @Override
    public void onLiveRoomDataLoaded(JSONObject jsonObject) {
        super.onLiveRoomDataLoaded(jsonObject);
        ConfigInfoUtil.instance().updateConfigInfo(false);
        mWishGiftPresenter.initWishEntranceLabelView(mLiveRoom);
    }

    /** Loads the room of the anchor (creator_id, creator_source) and joins it while it is live. */
    private void loadLiveDetail() {
        if (TextUtils.isEmpty(mCreatorId)) {
            finish();
            return;
        }
        final String creatorId = mCreatorId;
        final long creatorSource = mCreatorSource;
        AppUtils.getInstance().getUserInfoProvider().networkRequest("liveDetail", new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("creator_id", mCreatorId);
                params.put("creator_source", String.valueOf(mCreatorSource));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                CommonVideo video = BaseResponseExKt.getResponse(response, new TypeToken<CommonVideo>() {
                });
                if (isFinishing() || video == null || !creatorId.equals(mCreatorId) || creatorSource != mCreatorSource) {
                    return;
                }
                mLive = video;
                LiveHelper.setLivingActivity(LivePullActivity.this); // the watched room is known: the swipe list loads around it
                showLiveInfo();
                if (video.status == 0) {
                    ToastUtil.Short(R.string.live_ended);
                    return;
                }
                mLiving = true;
                toStartLive();
                tryConnectWebSocket();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                ToastUtil.Short(errorMessage);
            }
        });
    }

    /**
     * Plays the room's stream from its start; after a PK this fetches the anchor's stream again,
     * which then comes back at its own size.
     */
    public void toStartLive() {
        if (mLive != null && mStreamMediaPresenter instanceof OnStreamMediaPullListener) {
            ((OnStreamMediaPullListener) mStreamMediaPresenter).startLive(mLive.getLiveUrl(), String.valueOf(getRoomId()), 0, mLive.stream_type);
        }
    }

    /**
     * True while the played stream has the size of a PK's mixed stream: the two anchors side by
     * side make it wider than tall, where a single anchor's stream is upright.
     */
    public boolean isPkStreamSize() {
        return mStreamWidth > mStreamHeight;
    }

    /** Leaves this room for the given one (the swipe to the next or previous room). */
    public void switchLive(CommonVideo live) {
        if (live == null || live.author == null) {
            return;
        }
        doDisconnectLiveChatRoom();
        mLiving = false;
        mMessages.clear();
        mAdapter.notifyDataSetChanged();
        mCreatorId = live.author.getOriginIdStr();
        mCreatorSource = live.author.getOrigin();
        loadLiveDetail();
    }

    /** Leaves this room for another one (a recommended live was chosen). */
    public void toCloseLive() {
        doClose(false);
    }

    @Override
    public void setStopLive() {
        mLiving = false;
        doDisconnectLiveChatRoom();
        ToastUtil.Short(R.string.live_ended);
    }
}
