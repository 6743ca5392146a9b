/*
 * Runs the user's side of a one-to-one video date on top of OneVsOneActivity: browsing anchors
 * with a preview stream, dialing or answering, and the in-call screen. initData(Intent) picks the
 * entry path: an incoming room id (answer), an anchor already set (dial), a fake-call flag (a
 * server-chosen anchor rings the user), or nothing (browse). In browse mode showInitUIBeforeCall
 * leads to showPickAnchorUI and loadData, which fetches an anchor, starts its preview through
 * toStartLive and runs a countdown animator whose natural end loads the next anchor. mOneVsOne
 * holds the current anchor and is read and replaced by all these paths. Starting a call cancels
 * the countdown and switches to the call UI through showStartCallUI, which opens the WebSocket
 * except for fake calls; onMicConnected then stops the preview and reveals the call video.
 */
package qsbk.app.live.ui.ovo;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtra;
import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkRequestBuilder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.FormatHelper;
import qsbk.app.core.utils.InnerNotificationControl;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PermissionUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveDialRequestMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.presenter.stream.OnStreamMediaPullListener;
import qsbk.app.live.presenter.stream.OnStreamMediaPullStateListener;
import qsbk.app.live.stat.OvoStat;
import qsbk.app.live.utils.AbTestConfig;
import qsbk.app.live.utils.GuideHelper;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.live.widget.CircleProgressView;
import qsbk.app.live.widget.live.LivePermissionDialog;

/**
 * 1v1
 * 用户端主界面
 */
@Route(path = ARouterConstants.Path.OneVsOne.DETAIL)
public class OneVsOneUserActivity extends OneVsOneActivity {

    /**
     * Room id of an incoming invitation; when non-empty the screen opens in answer mode and
     * initWebSocket marks this side as the acceptor.
     */
    @Autowired(name = "id")
    public String mRoomId;

    /**
     * Room used by loadDataOfFakeCall to fetch the anchor who rings in a fake call; it is parsed
     * with Long.parseLong there.
     */
    @Autowired(name = "fake_call_room_id")
    public String mFakeCallRoomId;

    /**
     * Fake call is active only while this equals "1"; resetFakeCall clears it so later steps run
     * as a normal call.
     */
    @Autowired(name = "fake_call")
    protected String mFakeCall;

    /**
     * Preview surface handed to the stream presenter through getCameraView and center-cropped in
     * onVideoSizeChanged.
     */
    private TextureView mTextureView;

    private View mCountDownContainer;
    private CircleProgressView mProgressView;
    private TextView mCountDownTextView;
    private OvoUserHobbyLabelBreakLayout mUserHobbyLabels;
    private TextView mStartTv;
    private ImageView mStartIv;
    private LinearLayout mStartLayout;
    /**
     * Countdown length in seconds before the next anchor is loaded automatically; loadData
     * overwrites it from the server's "popup_ts" value.
     */
    private int mShowNextAnchorDuration = 10; // default: 10s

    private ValueAnimator mShowNextAnchorAnimator;

    /**
     * Most recently shown anchor first. The recent-visits dialog gets a copy of this list and
     * indexes that copy by position.
     */
    private List<OneVsOne> mRecentItems = new ArrayList<>();

    /**
     * Stream type returned with each anchor and passed unchanged to startLive.
     */
    private int mStreamMediaType = 0;

    /**
     * Non-null while a date guide is on screen; both guide builders return early when it is set,
     * so only one guide shows at a time.
     */
    private Controller mGuideDateController;

    /**
     * Kept in a field so toStartCall can hand the same listener to a rebuilt stream presenter.
     */
    private OnStreamMediaPullStateListener mStreamMediaPullStateListener;

    @Override
    protected int getChildLayoutId() {
        return R.layout.live_one_vs_one_user_activity;
    }

    @Override
    protected void initView() {
        super.initView();
        // The charge button in the balance alert is shown on this screen, and tapping the alert
        // opens the payment page and records a stat.
        findViewById(R.id.btn_balance_alert_charge).setVisibility(View.VISIBLE);
        mBalanceAlertContainer.setOnClickListener(v -> {
            toPayActivity();
            OvoStat.statOvoCountDownBtnClick();
        });
    }

    @Override
    protected void bindViewManually() {
        super.bindViewManually();

        mTextureView = findViewById(R.id.live_ovo_aty_ttv_preview);
        mCountDownContainer = findViewById(R.id.container_count_down);
        mProgressView = findViewById(R.id.progress_view);
        mCountDownTextView = findViewById(R.id.tv_count_down);
        mUserHobbyLabels = findViewById(R.id.labels);
        mStartTv = findViewById(R.id.tv_start);
        mStartIv = findViewById(R.id.iv_start);
        mStartLayout = findViewById(R.id.btn_start);
    }

    @Override
    protected void bindClickManually() {
        super.bindClickManually();

        findViewById(R.id.btn_viewed).setOnClickListener(this);
        findViewById(R.id.btn_exchange).setOnClickListener(this);
        findViewById(R.id.btn_random).setOnClickListener(this);
        mStartLayout.setOnClickListener(this);
        findViewById(R.id.tv_live_tips).setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Duration is in milliseconds; the one set here is only a starting value, since loadData
        // resets it before each start.
        mShowNextAnchorAnimator = ValueAnimator.ofInt(0, 100).setDuration(mShowNextAnchorDuration * 1000);
        mShowNextAnchorAnimator.setInterpolator(new LinearInterpolator());
        mShowNextAnchorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // The remaining seconds of the running duration, rounded up. With a duration of 10,
                // value 0 gives 10, value 91 gives 1 and value 100 gives 0.
                int newValue = (int) Math.ceil((100 - value) * animation.getDuration() / 100000.0);
                mCountDownTextView.setText(String.valueOf(newValue));
                mProgressView.setProgress(value);
            }
        });

        mShowNextAnchorAnimator.addListener(new AnimatorListenerAdapter() {
            // ValueAnimator.cancel() calls onAnimationCancel before onAnimationEnd, so this flag
            // tells a cancelled countdown apart from one that ran out.
            private boolean mCanceled = false;

            @Override
            public void onAnimationStart(Animator animation) {
                mCanceled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mCountDownContainer.setVisibility(View.GONE);
                // Only a countdown that ran out while the activity is resumed and still in the
                // pre-call browse UI loads a new anchor; a cancel from loadData or a start click
                // does not trigger a second load.
                if (!mCanceled && isOnResume
                        && isInInitUIBeforeCall()) {
                    loadData();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }
        });
        // The animator is built before super.initData, so it exists before any loadData call that
        // initialisation can trigger.
        super.initData();
    }

    @Override
    protected TextureView getCameraView() {
        return mTextureView;
    }

    @Override
    protected void initCamera() {
        // 显示Camera
        mPreviewContainer.setVisibility(View.VISIBLE);
        // Restores the saved camera on/off choice before the presenter is initialised with the
        // preview surface.
        mStreamMediaPresenter.mLocalCameraOpen = OneVsOneHelper.isCameraOpen(this);

        mStreamMediaPullStateListener = new OvoStreamMediaPullStateListener();
        mStreamMediaPresenter.init(getCameraView(), mStreamMediaPullStateListener);

        // 在调用前，主播视频不需要显示
        mTextureViewContainer.setAlpha(0f);
    }

    @Override
    protected void initData(Intent intent) {
        // Fills mRoomId, mFakeCallRoomId and mFakeCall from the intent before any of them is read
        // below.
        ARouter.getInstance().inject(this);
        super.initData(intent);
        // Drops any existing socket connection; the call path opens a new one in initWebSocket.
        disconnectWebSocket();

        // Stays true when super supplied a full anchor; a digits-only room id alone gives a
        // placeholder with just roomId and an empty author, so the anchor info must be fetched
        // first.
        boolean anchorComplete = true;
        if (mOneVsOne == null && !TextUtils.isEmpty(mRoomId)
                && TextUtils.isDigitsOnly(mRoomId)) {
            mOneVsOne = new OneVsOne();
            mOneVsOne.roomId = Long.parseLong(mRoomId);
            mOneVsOne.author = new User();
            anchorComplete = false;
        }
        updateStatFakeCall(isFakeCall());
        if (mOneVsOne != null) {
            updateAnchorInfoBeforeCall(anchorComplete, () -> {
                showUserInfo();
                toStartLive();
                // A room id means the user was invited and must accept; otherwise the user is the
                // dialer and goes straight to the outgoing-call UI.
                if (!TextUtils.isEmpty(mRoomId)) {
                    showWaitingAcceptCallUI();
                } else {
                    showStartCallUI();
                }
            });
        } else {
            // No anchor and no usable room id: show the browse UI, which requests a recommended
            // anchor (or the fake-call anchor).
            showInitUIBeforeCall();
        }
    }

    private void updateAnchorInfoBeforeCall(boolean complete, NetworkRequestBuilder.OnFinished onFinished) {
        // Only fetches when there is an author and neither a live stream URL nor a show-video URL
        // is known; otherwise onFinished runs at once with the anchor unchanged.
        if (mOneVsOne != null && mOneVsOne.author != null && TextUtils.isEmpty(mOneVsOne.hdlLiveUrl) && TextUtils.isEmpty(mOneVsOne.showVideoUrl)) {
            if (complete) {
                updateAnchorLiveUrlBeforeCall(mOneVsOne.author, onFinished);
            } else {
                // A placeholder anchor first loads room info to fill the author, price and
                // free-card count, then continues to the stream URL lookup; on failure the
                // continuation runs with the placeholder as it is.
                createReqBuilderOfGetRoomInfo(mRoomId)
                        .onSuccess((NetworkRequestBuilder.OnSuccessCallback) response -> {
                            LogUtils.d("OneVsOneActivity", "updateAnchorInfoBeforeCall:::onSuccess: data = %s", response);
                            JSONObject entity = response.getData("anchor_info");
                            // Without "anchor_info" the placeholder author is kept and the URL
                            // lookup still runs with its default origin fields.
                            if (entity != null) {
                                User user = new User();
                                user.id = entity.optLong("remix_uid");
                                user.originId = entity.optLong("user_id");
                                user.origin = entity.optInt("source");
                                user.name = entity.optString("name");
                                user.avatar = entity.optString("avatar");
                                mOneVsOne.author = user;
                                mOneVsOne.price = entity.optInt("price");
                                mOneVsOne.roomId = Long.parseLong(mRoomId);
                                int freeCardCount = response.getSimpleDataInt("freeCardCnt");
                                mOneVsOne.freeCardCount = freeCardCount;
                                // The free-card count is cached under "free_card_video" as well as
                                // stored on the anchor.
                                FreeCardCache.INSTANCE.cache("free_card_video", freeCardCount);
                            }
                            updateAnchorLiveUrlBeforeCall(mOneVsOne.author, onFinished);
                        })
                        .onFailed((code, reason) -> onFinished.call())
                        .request();
            }
        } else {
            onFinished.call();
        }
    }

    /**
     * Looks up the anchor's profile; when "show_video" has st 4 and a non-empty "vurl", the anchor
     * switches to showType 2 so toStartLive plays that video instead of the live URL. The caller's
     * continuation is registered as the request's finish callback.
     */
    private void updateAnchorLiveUrlBeforeCall(User user, NetworkRequestBuilder.OnFinished onFinished) {
        NetworkRequestBuilder.url("https://live.app.example/user/info")
                .method(0)
                .lifecycle(this)
                .param("query_source_id", user.getOriginIdStr())
                .param("query_source", user.getOriginStr())
                .tag("updateAnchorLiveUrlBeforeCall")
                .isSilent(true)
                .onSuccess((NetworkRequestBuilder.OnSuccessCallback) response -> {
                    JSONObject showVideo = response.getData("show_video");
                    if (showVideo != null) {
                        int showType = showVideo.optInt("st");
                        String showVideoUrl = showVideo.optString("vurl");
                        if (showType == 4 && !TextUtils.isEmpty(showVideoUrl)) {
                            mOneVsOne.showType = 2;
                            mOneVsOne.showVideoUrl = showVideoUrl;
                        }
                    }
                })
                .onFinished(onFinished)
                .request();
    }

    private void loadData() {
        loadData(false);
    }

    /**
     * recommend is true for the random button, which starts a call on the new anchor at once;
     * false loads a preview and restarts the countdown.
     */
    private void loadData(boolean recommend) {
        if (isFinishing()) {
            return;
        }
        // The saving dialog only covers the screen when no anchor is shown yet; it is hidden in
        // the request's finish callback.
        if (mOneVsOne == null) {
            showSavingDialog();
        }
        // Cancelling here sets the listener's flag, so the countdown's end does not call loadData
        // a second time.
        if (mShowNextAnchorAnimator.isRunning()) {
            mShowNextAnchorAnimator.cancel();
        }

        // In a fake call the anchor comes from the fake-call room instead of the recommendation
        // request.
        if (isFakeCall()) {
            LogUtils.d("OneVsOneActivity", "loadData: fake call, return");
            loadDataOfFakeCall();
            return;
        }

        NetRequest.getInstance().get("https://api.app.example/v1/onematch/recommend", new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {

                OneVsOne oneVsOne = BaseResponseExKt.getResponse(response, "recommend_list", new TypeToken<OneVsOne>(){});
                // A received anchor is ignored while a ring or call is in progress, so the peer of
                // that call is not replaced.
                if (oneVsOne != null && !mWebSocketPresenter.isRingingOrCalling()) {

                    mOneVsOne = oneVsOne;

                    // Removing first moves a repeated anchor to the front instead of adding it
                    // twice, as far as OneVsOne equality matches it.
                    mRecentItems.remove(oneVsOne);
                    mRecentItems.add(0, oneVsOne);
                    mStreamMediaType = response.getSimpleDataInt("stream_type");
                    showUserInfo();
                    if (recommend) {
                        toStartCall();
                    } else {
                        toStartLive();
                        postGuideDate(mStartLayout);
                    }
                }
                // Read even when no anchor was applied; a missing "popup_ts" keeps the current
                // duration for the countdown started in the finish callback.
                mShowNextAnchorDuration = response.parent.optInt("popup_ts", mShowNextAnchorDuration);
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
                // The browse countdown is rewound to zero and restarted with the latest duration
                // after every non-random load, whether the request succeeded or failed.
                if (!recommend) {
                    mCountDownContainer.setVisibility(View.VISIBLE);
                    mShowNextAnchorAnimator.setCurrentPlayTime(0);
                    mShowNextAnchorAnimator.setDuration(mShowNextAnchorDuration * 1000);
                    mShowNextAnchorAnimator.start();
                } else {
                    mCountDownContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    public boolean isFakeCall() {
        // Null, empty or any value other than "1" counts as a normal call.
        return TextUtils.equals(mFakeCall, "1");
    }

    private void resetFakeCall() {
        mFakeCall = "";
        LogUtils.d("OneVsOneActivity", "resetFakeCall() called");
    }

    /**
     * Tells the server the fake call was hung up, identifying the anchor by origin id and source;
     * with no anchor nothing is sent.
     */
    private void handOffSystemFakeCall() {
        User peer = getPeer();
        if (peer == null) {
            LogUtils.e("OneVsOneActivity", "handOffSystemFakeCall: peer user is null, return");
            return;
        }

        NetworkRequestBuilder.url("https://live.app.example/v1/onematch/fakecall/hangup")
            .method(0)
            .lifecycle(OneVsOneUserActivity.this)
            .isSilent(true)
            .params("query_source_id", peer.getOriginIdStr())
            .params("query_source", peer.getOriginStr())
            .request();
    }

    /**
     * Returns a builder without callbacks; each caller adds onSuccess and onFailed and then calls
     * request.
     */
    private NetworkRequestBuilder createReqBuilderOfGetRoomInfo(String roomId) {
        return NetworkRequestBuilder.url("https://live.app.example/v1/onematch/select1v1")
            .method(0)
            .lifecycle(OneVsOneUserActivity.this)
            .tag("room_info_" + roomId)
            .params("room_id", roomId)
            .params("source_id", UserInfoProviderHelper.getUserIdStr())
            .params("source", UserInfoProviderHelper.getUserOriginStr());
    }

    /**
     * 假拨打时，调用接口取回的是主播信息，而不是当前登录的用户信息。
     */
    private void loadDataOfFakeCall() {
        // A missing "anchor_info" or a failed request closes the screen, since a fake call has
        // nothing else to show.
        createReqBuilderOfGetRoomInfo(mFakeCallRoomId)
            .onSuccess((NetworkRequestBuilder.OnSuccessCallback) response -> {
                LogUtils.d("OneVsOneActivity", "loadDataOfFakeCall:::onSuccess: data = %s", response);
                JSONObject entity = response.getData("anchor_info");
                if (entity != null) {
                    User user = new User();
                    user.id = entity.optLong("remix_uid");
                    user.originId = entity.optLong("user_id");
                    user.origin = entity.optInt("source");
                    user.name = entity.optString("name");
                    user.avatar = entity.optString("avatar");

                    OneVsOne ovo = new OneVsOne();
                    ovo.author = user;
                    ovo.price = entity.optInt("price");;
                    ovo.roomId = Long.parseLong(mFakeCallRoomId);

                    int freeCardCount = response.getSimpleDataInt("freeCardCnt");
                    ovo.freeCardCount = freeCardCount;
                    FreeCardCache.INSTANCE.cache("free_card_video", freeCardCount);
                    // The anchor is not yet shown; toStartCallByFakeCall completes the profile
                    // first and only then commits it to mOneVsOne.
                    toStartCallByFakeCall(ovo, user);
                } else {
                    doClose();
                }

            })
            .onFailed((code, reason) -> {
                doClose();
            })
            .request();
    }

    /**
     * Completes the fake-call anchor's profile and show video, then commits it and shows the
     * incoming-call UI; a failed request closes the screen.
     */
    private void toStartCallByFakeCall(final OneVsOne ovo, final User user) {
        NetworkRequestBuilder.url(String.format("https://live.app.example/user/info", user.getPlatformId()))
            .lifecycle(OneVsOneUserActivity.this)
            .param("query_source", user.getOriginStr())
            .param("query_source_id", user.getOriginIdStr())
            .tag("fake_call_anchor")
            .onSuccess((NetworkRequestBuilder.OnSuccess) responseJson -> {
                BaseResponse response = new BaseResponse(responseJson);
                User anchor = BaseResponseExKt.getResponse(response, new TypeToken<User>() {});
                // Only the listed profile fields are copied onto the user already set as
                // ovo.author; ids and origin from the room info are kept.
                if (anchor != null) {
                    user.avatar = anchor.avatar;
                    user.gender = anchor.gender;
                    user.age = anchor.age;
                    user.intro = anchor.intro;
                    user.isFollow = anchor.isFollow;
                    user.name = anchor.name;
                    user.nickId = anchor.nickId;
                    user.state = anchor.state;
                }

                // getJSONObject throws when "show_video" is absent; the catch leaves the anchor on
                // its live stream.
                try {
                    JSONObject showVideo = responseJson.getJSONObject("show_video");
                    String vUrl = showVideo.optString("vurl");
                    if (!TextUtils.isEmpty(vUrl)) {
                        ovo.showType = 2;
                        ovo.showVideoUrl = vUrl;
                        ovo.showVideoPreviewUrl = showVideo.optString("preview");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mOneVsOne = ovo;
                mStreamMediaType = response.getSimpleDataInt("stream_type");
                showUserInfo();
                toStartLive();
                hideSavingDialog();
                mCountDownContainer.setVisibility(View.GONE);
                // Goes through showStartCallUI, which skips initWebSocket while the fake-call flag
                // is set.
                showWaitingAcceptCallUI();
                // A fake ring is bounded by the socket presenter's timeout close instead of
                // waiting for the user indefinitely.
                mWebSocketPresenter.closeOnTimeOut(25);
            })
            .onFailed((code, reason) -> {
                doClose();
            })
            .request();
    }

    @Override
    protected void onResume() {
        // Coming back from pause with no ring or call resets to the browse UI, which also loads a
        // fresh anchor.
        if (isOnPause && !mWebSocketPresenter.isRingingOrCalling()) {
            showInitUIBeforeCall();
        }
        super.onResume();
    }

    private void toStartCall() {
        // The push setting is sampled before the checks; if it differs once they pass, the stream
        // presenter is torn down and rebuilt with the same preview surface and pull listener so
        // the call uses the current setting.
        final int usingStreamMediaService = OneVsOneHelper.getPushTrigger();
        checkBeforeCall(new Runnable() {
            @Override
            public void run() {
                if (usingStreamMediaService != OneVsOneHelper.getPushTrigger()) {
                    mStreamMediaPresenter.deInit();
                    mStreamMediaPresenter = createStreamMediaPresenter();
                    mStreamMediaPresenter.mLocalCameraOpen = OneVsOneHelper.isCameraOpen(getActivity());
                    mStreamMediaPresenter.init(getCameraView(), mStreamMediaPullStateListener);
                }
                showStartCallUI();
            }
        });
    }

    @Override
    public void showUserInfo() {
        super.showUserInfo();
        // Browse mode shows labels, status, intro and the start button; call mode instead shows a
        // waiting or invitation text and the per-minute price.
        if (isInInitUIBeforeCall()) {
            List<UserExtraItem> labelItems = new ArrayList<>();
            if (mOneVsOne.authorExtras != null && !mOneVsOne.authorExtras.isEmpty()) {
                for (UserExtra userExtra : mOneVsOne.authorExtras) {
                    List<UserExtraItem> userExtraItems = userExtra.items;
                    if (userExtraItems != null) {
                        for (UserExtraItem userExtraItem : userExtraItems) {
                            if (userExtraItem.v != null && !userExtraItem.v.isEmpty()) {
                                // Only items of extras whose n is 2 and whose v is non-empty
                                // become hobby labels.
                                if (userExtra.n == 2) {
                                    labelItems.add(userExtraItem);
                                }
                            }
                        }
                    }
                }
            }
            mUserHobbyLabels.setVisibility(View.VISIBLE);
            mUserHobbyLabels.setColorLabels(labelItems);
            mAnchorInfoTextView.setVisibility(View.VISIBLE);
            mAnchorInfoTextView.setText(mOneVsOne.state);
            mAnchorInfoTextView.setTypeface(Typeface.DEFAULT_BOLD);
            mAnchorInfoTextView.setTextSize(16);

            mAnchorIntroTextView.setVisibility(View.VISIBLE);
            mAnchorIntroTextView.setText(mOneVsOne.author != null ? mOneVsOne.author.intro : null);
            mAnchorIntroTextView.setTypeface(Typeface.DEFAULT);
            mAnchorIntroTextView.setTextSize(14);

            boolean isFreeCard = mOneVsOne.freeCardCount > 0;
            mStartLayout.setSelected(isFreeCard);
            if (isFreeCard) {
                mStartIv.setImageResource(R.drawable.live_one_vs_one_call);

                mStartTv.setTypeface(Typeface.DEFAULT);
                // With freeCardCount 3 the text is the four-character free-date label, a newline,
                // then "(免费3次)"; index 5 covers the label and newline, so they are bold and the
                // rest is normal at 12 sp.
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(String.format("免费约会\n(免费%s次)", mOneVsOne.freeCardCount));
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                spannableStringBuilder.setSpan(boldSpan, 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                StyleSpan normalSpan = new StyleSpan(Typeface.NORMAL);
                spannableStringBuilder.setSpan(normalSpan, 5, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(WindowUtils.sp2px(12.f));
                spannableStringBuilder.setSpan(sizeSpan, 5, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mStartTv.setText(spannableStringBuilder);
            } else {
                // A live anchor's button opens the live room instead of dialing, matching the
                // isLive branch in onStartBtnClicked.
                mStartIv.setImageResource(mOneVsOne.isLive() ? R.drawable.live_one_vs_one_live : R.drawable.live_one_vs_one_call);
                mStartTv.setText(mOneVsOne.isLive() ? "观看直播" : "开始约会");
                mStartTv.setTypeface(Typeface.DEFAULT_BOLD);
            }

        } else {
            mUserHobbyLabels.setVisibility(View.GONE);
            mAnchorInfoTextView.setVisibility(View.VISIBLE);
            String text;

            // A fake call is shown as an invitation to accept, because the anchor appears to be
            // calling the user.
            if (!mWebSocketPresenter.isAcceptor() && !isFakeCall()) {
                // dialer
                text = "等待对方接受邀请";
            } else {
                // acceptor
                text = getString(R.string.live_one_vs_one_invite_accept_tips);
            }
            mAnchorInfoTextView.setText(text);
            mAnchorInfoTextView.setTypeface(Typeface.DEFAULT);
            mAnchorInfoTextView.setTextSize(14);

            mAnchorIntroTextView.setVisibility(View.VISIBLE);
            String intro = "";
            // The price per minute is shown only when neither the anchor nor the socket presenter
            // reports a free card.
            if (!(mOneVsOne.freeCardCount > 0 || mWebSocketPresenter.mFreeCardCount > 0)) {
                intro = FormatHelper.format("%d钻/分钟", mOneVsOne.price);
            }
            mAnchorIntroTextView.setText(intro);
            mAnchorIntroTextView.setTypeface(Typeface.DEFAULT_BOLD);
            mAnchorIntroTextView.setTextSize(16);
        }
    }

    protected void toStartLive() {
        // The video container stays transparent until onRenderedFirstFrame fades it in, so the
        // previous frame is not seen while connecting.
        mTextureViewContainer.setAlpha(0f);
        showConnectingDelayed();
        if (mOneVsOne != null && getStreamMediaPullPresenter() != null) {
            int showType = mOneVsOne.showType;
            // showType 2 plays the anchor's show video; any other value plays the live stream URL.
            String url = showType == 2
                    ? mOneVsOne.showVideoUrl
                    : mOneVsOne.hdlLiveUrl;
            LogUtils.d("OneVsOneActivity", "toStartLive: url = %s, showType = %s", url, showType);
            getStreamMediaPullPresenter().startLive(url, String.valueOf(mOneVsOne.roomId), showType, mStreamMediaType);
        } else {
            LogUtils.d("OneVsOneActivity", "toStartLive ignored by null object %s or presenter %s",
                    mOneVsOne, getStreamMediaPullPresenter());
        }
    }

    private OnStreamMediaPullListener getStreamMediaPullPresenter() {
        // Assumes the stream presenter also implements OnStreamMediaPullListener; otherwise the
        // cast throws ClassCastException.
        return (OnStreamMediaPullListener) mStreamMediaPresenter;
    }

    @Override
    public User getPeer() {
        // The peer of this screen is always the anchor; null before any anchor is loaded.
        return mOneVsOne != null ? mOneVsOne.author : null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.btn_viewed) {
            showRecentVisitAnchorsDialog();
        } else if (viewId == R.id.btn_exchange) {
            loadData();
            OvoStat.statOvoRoomRefresh();
        } else if (viewId == R.id.btn_random) {
            loadData(true);
            OvoStat.statOvoRoomRandom();
        } else if (viewId == R.id.btn_start) {
            onStartBtnClicked();
        } else if (viewId == R.id.tv_live_tips) {
            // Dismissing the tip stores false, and showPickAnchorUI hides the tip when that key
            // reads false.
            PreferenceUtils.instance().putBoolean("ovo_live_tips", false);
            v.setVisibility(View.GONE);
        }
    }

    @Override
    protected void handleCanvas() {
        // Without camera permission, camera and audio are requested under code 40001; with it, the
        // camera toggles and the new state is saved and pushed to the camera presenter.
        if (!PermissionUtils.checkPermission(this, Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermissions(this,
                    new String[]{ Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO },
                    40001);
        } else {
            onCameraSwitchChanged();
            OneVsOneHelper.setCameraOpen(mStreamMediaPresenter.mLocalCameraOpen);
            onCameraStatusChanged();
        }
    }

    private void onCameraStatusChanged() {
        getStreamMediaCameraPresenter().onCameraStatusChanged();
    }

    private void onStartBtnClicked() {

        // Audio permission is required to date; the dialog uses code 40001, which onActivityResult
        // answers by retrying this method.
        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            LivePermissionDialog.show(this , "约会", false, 40001);
            return;
        }

        // Stops the browse countdown so it cannot load another anchor while the call starts.
        mCountDownContainer.setVisibility(View.GONE);
        mShowNextAnchorAnimator.cancel();
        if (mOneVsOne != null) {
            if (!mOneVsOne.isLive()) {
                toStartCall();
            } else {
                // A live anchor opens their live room by origin id and this screen finishes; a
                // live anchor without an author does nothing.
                if (mOneVsOne.author != null) {
                    AppUtils.getInstance().getUserInfoProvider().toLive(this,
                            String.valueOf(mOneVsOne.author.getOriginId()), mOneVsOne.author.getOrigin());
                    finish();
                }
            }
        }
    }

    private void showStartCallUI() {
        if (!isFakeCall()) {
            initWebSocket();
        } else {
            OvoStat.statOvoDialVisit(true, isStatFakeCall() ? "假打呼叫" : "正常呼叫", getPeer());
            LogUtils.d("OneVsOneActivity", "showStartCallUI: fake call, don't initialize WebSocket");
        }

        // Hides every browse control and leaves only the hang-up button; mAcceptBtn is shown again
        // by showWaitingAcceptCallUI for incoming calls.
        mCloseBtn.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);
        findViewById(R.id.tv_live_tips).setVisibility(View.GONE);
        findViewById(R.id.btn_viewed).setVisibility(View.GONE);

        mActionLinearLayout.setVisibility(View.GONE);
        mCountDownContainer.setVisibility(View.GONE);
        mShowNextAnchorAnimator.cancel();
        showUserInfo();
        mUserHobbyLabels.setVisibility(View.GONE);
        mUserIntroLinearLayout.setVisibility(View.VISIBLE);

        onUpdateTipsContent();

        mCallActionLayout.setVisibility(View.VISIBLE);
        mHandOffBtn.setVisibility(View.VISIBLE);
        mAcceptBtn.setVisibility(View.GONE);
        mFreeCardCountTv.setVisibility(View.GONE);
        setBalanceAlertVisible(false);

        mMicPresenter.resetVideoView();

        onUpdateCameraStatusUI();

        // In-app notifications are turned off while a call screen is shown.
        InnerNotificationControl.setCanShowNotification(false);
    }

    /**
     * Requires mOneVsOne to be set; it supplies the room id, and a non-empty mRoomId marks this
     * side as the acceptor.
     */
    protected void initWebSocket() {
        LiveRoom room = new LiveRoom(mOneVsOne.roomId);
        mWebSocketPresenter.initWebSocket(room, false);
        mWebSocketPresenter.setAnchor(getPeer());
        mWebSocketPresenter.setUser(mUser);
        mWebSocketPresenter.setAcceptor(!TextUtils.isEmpty(mRoomId));
    }

    private void showWaitingAcceptCallUI() {
        showStartCallUI();
        mAcceptBtn.setVisibility(View.VISIBLE);
        // The free-card count shown here comes from the socket presenter, not from the anchor.
        if (mWebSocketPresenter.mFreeCardCount > 0) {
            mFreeCardCountTv.setVisibility(View.VISIBLE);
            mFreeCardCountTv.setText(String.format("免费约会%s次", mWebSocketPresenter.mFreeCardCount));
            mAcceptBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.live_one_vs_one_free_btn, 0, 0);
            mAcceptBtn.setText("免费约会");
        } else {
            mFreeCardCountTv.setVisibility(View.GONE);
            mAcceptBtn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.live_one_vs_one_connect_btn, 0, 0);
            mAcceptBtn.setText("接听");
        }
    }

    @Override
    protected void showInitUIBeforeCall() {
        LogUtils.d("OneVsOneActivity", "showInitUIBeforeCall");
        // Super's reset runs first; then the camera UI is refreshed and showPickAnchorUI
        // disconnects the socket and requests an anchor.
        super.showInitUIBeforeCall();
        onUpdateCameraStatusUI();
        onCameraStatusChanged();
        showPickAnchorUI();
        OvoStat.statOvoRoomVisit();
    }

    private void showPickAnchorUI() {
        mTextureView.setVisibility(View.VISIBLE);
        boolean ovoTips = PreferenceUtils.instance().getBoolean("ovo_live_tips", false);
        findViewById(R.id.tv_live_tips).setVisibility(ovoTips ? View.VISIBLE : View.GONE);
        findViewById(R.id.btn_viewed).setVisibility(View.VISIBLE);
        mAnchorInfoTextView.setVisibility(View.GONE);
        mAnchorInfoTextView.setTypeface(Typeface.DEFAULT_BOLD);
        mAnchorInfoTextView.setTextSize(16);
        mAnchorIntroTextView.setVisibility(View.GONE);
        mAnchorIntroTextView.setTypeface(Typeface.DEFAULT);
        mAnchorIntroTextView.setTextSize(14);

        disconnectWebSocket();
        loadData();
    }

    @Override
    public void showCallRingUI() {
        super.showCallRingUI();
        mUserHobbyLabels.setVisibility(View.GONE);
        mCountDownContainer.setVisibility(View.GONE);
    }

    private void showRecentVisitAnchorsDialog() {
        // The copy keeps the dialog's positions fixed even if loadData reorders mRecentItems while
        // it is open.
        final List<OneVsOne> items = new ArrayList<>(mRecentItems);
        RecentVisitAnchorsDialog dialog = new RecentVisitAnchorsDialog(this, items, new BaseQuickAdapter.ExOnItemClickListener<OneVsOne>() {
            @Override
            public void onItemClick(BaseQuickAdapter<OneVsOne, BaseViewHolder> adapter, View view, int position) {
                // position indexes the copy of mRecentItems, which is the same list the dialog
                // was given.
                mOneVsOne = items.get(position);
                // Picking a recent anchor starts its preview and then follows the start button
                // flow, including the permission check and the live-or-call choice.
                toStartLive();
                onStartBtnClicked();
            }
        });
        dialog.show();
    }

    @Override
    protected void onAcceptBtnClicked() {

        // Accepting a fake call clears the flag first, so the start button flow opens the
        // WebSocket and dials like a normal call.
        if (isFakeCall()) {
            resetFakeCall();
            onStartBtnClicked();
            LogUtils.d("OneVsOneActivity", "onAcceptBtnClicked: fake call, return");
            return;
        }

        if (!PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            LivePermissionDialog.show(this ,"约会", false, 0);
            return;
        }

        super.onAcceptBtnClicked();
    }

    @Override
    protected void onHandOffBtnClicked() {
        // Hanging up a fake call reports it to the server and closes the screen without the normal
        // hang-up handling.
        if (isFakeCall()) {
            handOffSystemFakeCall();
            doClose();
            LogUtils.d("OneVsOneActivity", "onHandOffBtnClicked: fake call, return");
            return;
        }

        // When the screen should stay after a call, a CLOSE dial request is sent and the browse UI
        // returns after a 1000 ms delay; otherwise super handles the hang-up.
        if (mStayAfterCallEnd) {
            mWebSocketPresenter.sendDialRequest(LiveDialRequestMessage.CLOSE);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInitUIBeforeCall();
                }
            }, 1000);
        } else {
            super.onHandOffBtnClicked();
        }
    }

    @Override
    public void onMicConnected() {
        // The preview pull is stopped once the call connects, and the container is set fully
        // opaque for the call video.
        getStreamMediaPullPresenter().stopLive(true);
        hideConnecting();
        super.onMicConnected();
        mTextureViewContainer.setAlpha(1f);
        mUserHobbyLabels.setVisibility(View.GONE);
        mAnchorInfoTextView.setVisibility(View.GONE);
        mAnchorIntroTextView.setVisibility(View.GONE);
    }

    @Override
    public void onMicDisconnected() {
        super.onMicDisconnected();
        getStreamMediaCameraPresenter().closeCamera();
    }

    @Override
    public void onUpdateCameraStatusUI() {
        SimpleDraweeView avatarPreview = findViewById(R.id.iv_avatar_preview);
        if (mUser != null) {
            // The blurred avatar stands in for the user's own preview and is visible only while
            // the local camera is off.
            AppUtils.getInstance().getImageProvider().loadBlurImage(avatarPreview, mUser.getAvatar(), 5, 10);
        }
        avatarPreview.setVisibility(mStreamMediaPresenter.mLocalCameraOpen ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 40001 matches the permission requests in handleCanvas and onStartBtnClicked; after
        // a successful return the start is retried after 1000 ms.
        if (requestCode == 40001 && resultCode == Activity.RESULT_OK) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    onStartBtnClicked();
                }
            }, 1000);
        }
    }

    private void postGuideDate(final View anchorView) {
        // The 200 ms delay lets guideDate read the start button's measured width and height.
        anchorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                guideDate(anchorView);
            }
        }, 200);
    }

    /**
     * Shows a circular highlight around an icon view with a hint above it, once per GuideManager's
     * date flag and only if no guide is on screen.
     */
    private void guideAcceptDate(final View anchorView) {

        if (mGuideDateController != null) {
            LogUtils.d("OneVsOneActivity", "guideAcceptDate: mGuideDateController is not null, return");
            return;
        }

        if (GuideManager.isDateGuided(getApplicationContext())) {
            LogUtils.d("OneVsOneActivity", "guideAcceptDate: all actions have be done, return");
            return;
        }

        // Worked in dp (pixels round per density): icon 70, highlight max(70, 99) = 99, circle 140
        // with radius 70, margin (99 - 70) / 2 = 14, left inset (140 - 99) / 2 = 20, so
        // highlightOffsetX is 34.
        int iconSize = WindowUtils.dp2Px(70);
        int highlightSize = Math.max(iconSize, WindowUtils.dp2Px(99));
        int diameter = WindowUtils.dp2Px(140);
        int radius = diameter / 2;

        final int margin = (highlightSize - iconSize) / 2;
        final int iconHighlightMarginLeft = (diameter - highlightSize) / 2;
        final int highlightOffsetX = iconHighlightMarginLeft + margin;

        final int hintHeight = WindowUtils.dp2Px(191);
        final int hintViewTopMargin = WindowUtils.dp2Px(70);
        final int hugHintWidth = WindowUtils.dp2Px(163);
        // Centers the 163 dp hint over the 70 dp icon: -(163 - 70) / 2 gives about -46 dp, added
        // to the left margin in offsetMargin.
        final int hugHintViewLeftMargin = -(hugHintWidth - iconSize) / 2;

        HighlightOptions anchorGuideOptions = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(R.layout.guide_date, Gravity.TOP, -hintHeight + hintViewTopMargin - highlightOffsetX) {
                    @Override
                    protected void offsetMargin(MarginInfo marginInfo, ViewGroup parent, View guideView) {
                        marginInfo.leftMargin += hugHintViewLeftMargin;
                    }
                })
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF highlightRectF) {
                        int width = (int) Math.min(highlightRectF.width(), highlightRectF.height());
                        // The circle is drawn inset by half the difference between the 140 dp
                        // diameter and the smaller side of the highlight rectangle.
                        int offset = (diameter - width) / 2;
                        GuideHelper.drawCircleHighlight(canvas, highlightRectF, offset);
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click marks the guide done for good and removes it before the stat is
                        // recorded.
                        GuideManager.setDateGuided(getApplicationContext());
                        if (mGuideDateController != null) {
                            mGuideDateController.remove();
                            mGuideDateController = null;
                        }
                        GuideHelper.stateDateGuide(mOneVsOne.freeCardCount > 0, "click");
                    }
                })
                .build();

        GuidePage guidePage = GuidePage.newInstance()
                .addHighLightWithOptions(anchorView, HighLight.Shape.CIRCLE, radius,
                        iconHighlightMarginLeft, anchorGuideOptions,
                        -iconHighlightMarginLeft, highlightOffsetX - iconHighlightMarginLeft, -iconHighlightMarginLeft, -margin)
                .setEverywhereCancelable(false);

        mGuideDateController = NewbieGuide.with(this)
                .setLabel("guide_date")
                .alwaysShow(true)
                .anchor(getWindow().getDecorView())
                .addGuidePage(guidePage)
                .show();

        GuideHelper.stateDateGuide(mOneVsOne.freeCardCount > 0, "show");
    }

    /**
     * Shows the start-button guide once an anchor is loaded; the AB config chooses a strong form
     * (white background, no cancel anywhere, close icon hidden) or a weak one.
     */
    private void guideDate(final View anchorView) {

        if (mOneVsOne == null) {
            LogUtils.d("OneVsOneActivity", "guideDate: mOneVsOne is not null, return");
            return;
        }

        if (mGuideDateController != null) {
            LogUtils.d("OneVsOneActivity", "guideDate: mGuideDateController is not null, return");
            return;
        }

        if (GuideManager.isDateGuided(getApplicationContext())) {
            LogUtils.d("OneVsOneActivity", "guideDate: all actions have be done, return");
            return;
        }

        final boolean isStrong = AbTestConfig.getGuideDateConfig();
        final int iconSize = anchorView.getHeight();
        final int iconWidth = anchorView.getWidth();

        final int radius = iconSize / 2;
        final int hintViewPadding = WindowUtils.dp2Px(20);
        final int hintViewWidth = WindowUtils.dp2Px(164);
        final int hintViewHeight = WindowUtils.dp2Px(156);
        // The hint is placed below the button with a negative offset of 70 dp plus the button
        // height, which lifts it back up over the button.
        final int hintViewTopMargin = WindowUtils.dp2Px(70) + iconSize;
        final int strokeWidth = WindowUtils.dp2Px(2);

        HighlightOptions anchorGuideOptions = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(R.layout.guide_date, Gravity.BOTTOM, -hintViewTopMargin) {
                    @Override
                    protected void offsetMargin(MarginInfo marginInfo, ViewGroup parent, View guideView) {
                        // Centers the 164 dp hint over the button and removes the 20 dp hint
                        // padding; a 100 dp button shifts it left by 32 + 20 = 52 dp.
                        int hugLeftMargin = (hintViewWidth - iconWidth) / 2;
                        marginInfo.leftMargin -= (hugLeftMargin + hintViewPadding);
                        // 强引导时不显示关闭按钮
                        if (isStrong) {
                            View closeView = guideView.findViewById(R.id.date_guide_iv_close);
                            if (closeView != null) {
                                closeView.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                })
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {

                    @Override
                    public void onHighlightDrew(Canvas canvas, RectF highlightRectF) {
                        GuideHelper.drawHighlight(canvas, highlightRectF, radius, strokeWidth);
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GuideManager.setDateGuided(getApplicationContext());
                        if (mGuideDateController != null) {
                            mGuideDateController.remove();
                            mGuideDateController = null;
                        }

                        // Tapping the highlight also taps the real button, so the guide leads
                        // straight into the start flow.
                        anchorView.performClick();
                        GuideHelper.stateDateGuide(mOneVsOne.freeCardCount > 0, "click");
                    }
                })
                .build();


        GuidePage guidePage = GuidePage.newInstance()
                .addHighLightWithOptions(anchorView, HighLight.Shape.ROUND_RECTANGLE, radius, 0, anchorGuideOptions)
                .setEverywhereCancelable(!isStrong)
                .setBackgroundColor(isStrong ? Color.WHITE : 0);

        mGuideDateController = NewbieGuide.with(this)
                .setLabel("guide_date")
                .alwaysShow(true)
                .anchor(getWindow().getDecorView())
                .addGuidePage(guidePage)
                .setOnGuideChangedListener(new OnGuideChangedListener() {
                    @Override
                    public void onShowed(Controller controller) {

                    }

                    @Override
                    public void onRemoved(Controller controller) {
                        // Only the weak guide is marked done when removed by other means; the
                        // strong one counts as done only after the click.
                        if (!isStrong) {
                            GuideManager.setDateGuided(getApplicationContext());
                        }
                    }
                })
                .show();

        GuideHelper.stateDateGuide(mOneVsOne.freeCardCount > 0, "show");
    }

    /**
     * Maps preview pull events to the connecting indicator; a player error restarts the pull with
     * the current anchor's URL.
     */
    private class OvoStreamMediaPullStateListener implements OnStreamMediaPullStateListener {
        @Override
        public void onConnect() {
            hideConnecting();
        }

        @Override
        public void onError() {
            showConnecting();
        }

        @Override
        public void onBuffering() {
            showConnectingDelayed();
        }

        @Override
        public void onRenderedFirstFrame(int width, int height) {
            // Fades in the container that toStartLive made transparent, once a real frame is
            // available.
            ObjectAnimator.ofFloat(mTextureViewContainer, View.ALPHA, 0f, 1f).setDuration(200).start();
            hideConnecting();
        }

        @Override
        public void onPlayerError(int what, String message) {
            showConnecting();
            toStartLive();
        }

        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight) {
            float scaleX;
            float scaleY;
            float width = mTextureView.getWidth();
            float height = mTextureView.getHeight();
            LogUtils.d("OneVsOneActivity", "onVideoSizeChanged " + width + "/" + height + " -> " + videoWidth + "/" + videoHeight);
            // The TextureView draws each frame stretched to its own size; scaling by scale /
            // textScale restores the video's aspect and covers the view, cropping around the
            // center. A 1080x1920 view with 1280x720 video gives scales 0.84 and 2.67, so x is
            // scaled by about 3.16 and y by 1.
            if (videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
                float textScaleX = width / videoWidth;
                float textScaleY = height / videoHeight;
                float scale = Math.max(textScaleX, textScaleY);
                Matrix matrix = new Matrix();
                scaleX = scale / textScaleX;
                scaleY = scale / textScaleY;
                matrix.postScale(scaleX, scaleY, width / 2, height / 2);
                LogUtils.d("OneVsOneActivity", "onVideoSizeChanged scale " + textScaleX + "/" + textScaleY + " -> " + scaleX + "/" + scaleY);
                mTextureView.setTransform(matrix);
                mTextureView.postInvalidate();
            }
        }
    }

    @Override
    public long getRoomId() {
        // 0 when no anchor is loaded.
        return mOneVsOne != null ? mOneVsOne.roomId : 0;
    }
}
