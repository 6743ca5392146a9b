/*
 * Runs one side of a one-to-one video or audio call, for either the anchor or the viewer, over a
 * websocket. It first loads a server address, builds the access1v1 socket URL from it, and then
 * sends dial requests: a first dial, an anchor dial or a reconnect when the socket connects, then
 * a heartbeat every interval. Each incoming dial response is turned into a state in mCallStatus
 * (idle, waiting, ringing, calling or over). That state drives the ring tones on one shared static
 * player, the wake lock, the call screen held in mActivity, the grade dialog at call end, and stat
 * events. The round id lives on the handler and, once an anchor's call starts, in preferences,
 * where a later viewer-side connect can pick it up for a reconnect; clearRoundId removes it from
 * both.
 */
package qsbk.app.live.presenter.websocket;

import android.app.Dialog;
import android.media.AudioManager;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.common.util.UriUtil;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.stat.QbStatService;
import qsbk.app.core.stat.StatServiceHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.AudioManagerUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PlayerManager;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ReviewUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveDialRequestMessage;
import qsbk.app.live.model.LiveDialResponseMessage;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveOVOGameResponseMessage;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.LiveSendErrorMessage;
import qsbk.app.live.recommend.UserRecommendManager;
import qsbk.app.live.stat.OvoStat;
import qsbk.app.live.ui.ovo.FreeCardCache;
import qsbk.app.live.ui.ovo.OneVsOneActivity;
import qsbk.app.live.ui.ovo.OneVsOneAnchorActivity;
import qsbk.app.live.ui.ovo.OneVsOneGradeDialog;
import qsbk.app.live.ui.ovo.OneVsOneHelper;
import qsbk.app.live.ui.ovo.OneVsOneUserActivity;
import qsbk.app.live.utils.PowerUtils;
import qsbk.app.live.utils.VibratorUtils;
import qsbk.app.live.websocket.LiveMessageFactory;
import qsbk.app.live.websocket.LiveWebSocketHandler;
import qsbk.app.live.websocket.OneVsOneWebSocketHandler;
import qsbk.app.live.widget.gift.GiftLayout;
import qsbk.app.live.widget.gift.LargeGiftLayout;

/**
 * OneVsOne视频websocket链接处理.
 */
public class OneVsOneWebSocketPresenter extends WebSocketPresenter {
    /**
     * Passed to postDelayed as the first delay after connect and as the heartbeat's repeat period.
     * closeOnTimeOut turns seconds into the same unit by multiplying by 1000, so 20000 is twenty
     * seconds.
     */
    public static final int HEART_BEAT_INTERVAL = 20000;

    /**
     * Preferences key for the round id. onVideoChatPrepare writes it on the anchor side, onConnect
     * reads it to resume with RECONNECT, and clearRoundId removes it.
     */
    public static final String ONE_VS_ONE_ROUND_ID = "live_one_vs_one_round_id";
    /**
     * Static, so every presenter instance shares one player. playTone creates it lazily and
     * releaseTone stops, releases and nulls it, so the next tone builds a new one.
     */
    private static PlayerManager sPlayerManager;
    private int mCallType = CallType.VIDEO;
    public boolean isBtnOneVsOneEnable = false;
    private boolean isAnchor;
    /**
     * Holds one of the CallStatus constants. The heartbeat check compares it directly with the
     * status number the server sends, so the two numberings must match.
     */
    private volatile int mCallStatus = CallStatus.IDLE;
    private boolean isCallFromAnchor; //是否主播发起的电话
    private OneVsOneActivity mActivity;
    private long mCallTime;
    /**
     * Set only from dial responses that carry a positive round id. clearRoundId does not reset it,
     * so the stats sent after setVideoChatOver still see the finished round.
     */
    private long mRoundId;
    private OneVsOneGradeDialog mOneVsOneGradeDialog;
    private PowerUtils mPowerUtils;
    private long mCallDuration, mCouponCount, mGiftCount;
    /**
     * The last tone resource started. playTone compares against it to skip restarting a looping
     * tone that is already the current one.
     */
    private int mLastPlayResId;
    private LargeGiftLayout mLargeGiftAnimLayout;
    private GiftLayout mGiftAnimLayout;
    private String mLivePushUrl;
    private boolean mRetweetUserVideo;
    /**
     * Makes statOvoReject report at most once, until resetStatOvoReject clears it.
     */
    private boolean mHasStatOvoReject;
    /**
     * True while this side is the one receiving the call. It is set by setAcceptor or by incoming
     * status 2 or 10, and cleared on disconnect, in onVideoChatPrepare and in setVideoChatOver.
     */
    private boolean isAcceptor;
    /**
     * Free card count from the server-address response on the viewer side; it is also cached in
     * FreeCardCache.
     */
    public int mFreeCardCount;
    /**
     * Alert text kept from an alert of type 2, shown as a toast only when the end-of-call grade
     * dialog is dismissed.
     */
    private String mChargeAlertOnFinish;
    /** The recommended lives of a call that did not connect close the call screen they show on. */
    private boolean mClosedByRecommend;
    /**
     * Reschedules itself after each send, so heartbeats continue until onDisconnect or onError
     * removes it.
     */
    private final Runnable mSendCallHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            sendDialRequest(LiveDialRequestMessage.HEART_BEAT);
            postDelayed(this, HEART_BEAT_INTERVAL);
        }
    };

    /**
     * Armed by closeOnTimeOut and cancelled by every dial response, so it fires only when no dial
     * response arrives within the server's duration plus five seconds. It toasts only for a real
     * viewer call.
     */
    private final Runnable mCloseOnTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isOneVsOneActivity()) {
                if (!isAnchor() && !isFakeCall()) {
                    ToastUtil.Short(R.string.live_one_vs_one_anchor_is_offline);
                }
                mActivity.doClose();
            }
        }
    };

    static {
        // Assigns the inherited static LIVE_RETRY_INTERVAL when this class loads. Being static,
        // the value is shared with every class that reads that field.
        LIVE_RETRY_INTERVAL = 1;
    }

    public OneVsOneWebSocketPresenter(FragmentActivity context) {
        super(context);
        // Starting point for the ring and accept durations reported in stats. playCallingTone and
        // onVideoChatRequest reset it when ringing starts.
        mCallTime = System.currentTimeMillis();
    }

    public boolean isFakeCall() {
        // Only a OneVsOneUserActivity can mark a call fake, so this is always false on the anchor
        // screen.
        return mActivity != null && mActivity instanceof OneVsOneUserActivity && ((OneVsOneUserActivity) mActivity).isFakeCall();
    }

    @Override
    protected void attachActivity(FragmentActivity activity) {
        super.attachActivity(activity);
        if (activity instanceof OneVsOneActivity) {
            // The gift layouts are looked up only for a call screen. Otherwise they stay null and
            // onShowGiftAnim skips the animation but still sends the stat and shows the message.
            mActivity = (OneVsOneActivity) activity;

            mLargeGiftAnimLayout = findViewById(R.id.large_gift_anim);
            mGiftAnimLayout = findViewById(R.id.gift_anim);
        }
    }

    public void initWebSocket(LiveRoom room, boolean isAnchor) {
        // The role and state are reset before the base init, because createWebSocketHandler reads
        // isAnchor and onConnect reads isAcceptor.
        this.isAnchor = isAnchor;
        isAcceptor = false;
        mCallStatus = CallStatus.IDLE;
        super.initWebSocket(room);
        // When the handler is already connected, no new connect has to happen first, so the room
        // is copied from the handler and the heartbeat is scheduled here.
        if (isConnected()) {
            LiveRoom liveRoom = getWebSocketHandler().getLiveRoom();
            // The handler's room is adopted only when it has a positive room id; otherwise the
            // room passed to the base init stays in place.
            if (liveRoom != null && liveRoom.roomID > 0) {
                mLiveRoom = liveRoom;
                if (mLiveRoom.template != null) {
                    mImageTemplateMap.putAll(mLiveRoom.template);
                }
            }

            postDelayed(mSendCallHeartBeatRunnable);
        }
    }

    @Override
    protected LiveWebSocketHandler createWebSocketHandler() {
        // The handler type depends on the role, so isAnchor must be set before this runs, as
        // initWebSocket does.
        return OneVsOneWebSocketHandler.create(isAnchor);
    }

    public void setCallType(int callType) {
        mCallType = callType;
    }

    public void setAcceptor(boolean isAcceptor) {
        // isCallFromAnchor is true when the anchor is dialling or the viewer is being dialled. For
        // example, an anchor with isAcceptor false gives true, and a viewer with isAcceptor false
        // gives false.
        this.isAcceptor = isAcceptor;
        isCallFromAnchor = (isAnchor && !isAcceptor) || (!isAnchor && isAcceptor);
        // An anchor who starts the call sends ANCHOR_DIAL at once, which also enters RINGING
        // through playCallingTone.
        if (isAnchor && !isAcceptor) {
            //立即发送拨打请求
            sendDialRequest(LiveDialRequestMessage.ANCHOR_DIAL);
        }
    }

    public boolean isAcceptor() {
        return isAcceptor;
    }

    /**
     * True when the other side started the call: a viewer called by the anchor, or an anchor
     * called by a viewer.
     */
    public boolean isAcceptorForStat() {
        return (!isAnchor && isCallFromAnchor) || (isAnchor && !isCallFromAnchor);
    }

    @Override
    public void onConnect() {
        super.onConnect();
        // Picks the first request. An anchor acceptor sends ANCHOR_DIAL. An anchor caller or a
        // viewer acceptor sends RECONNECT. A viewer caller with a stored round id restores it onto
        // the handler and sends RECONNECT. A fresh viewer caller sends DIAL.
        int dial = LiveDialRequestMessage.DIAL;
        if (isAnchor && isAcceptor) {
            dial = LiveDialRequestMessage.ANCHOR_DIAL;
        } else if (isAnchor || isAcceptor) {
            dial = LiveDialRequestMessage.RECONNECT;
        } else if (PreferenceUtils.instance().contains(ONE_VS_ONE_ROUND_ID)) {
            getWebSocketHandler().setRoundId(PreferenceUtils.instance().getLong(ONE_VS_ONE_ROUND_ID, 0));
            dial = LiveDialRequestMessage.RECONNECT;
        }

        if (mCallStatus != CallStatus.OVER) {
            //被取消的不再发送请求
            sendDialRequest(dial);
        }
        // The first heartbeat waits a full interval, since the dial request above has just been
        // sent.
        postDelayed(mSendCallHeartBeatRunnable, HEART_BEAT_INTERVAL);
    }

    @Override
    public void onDisconnect(int code, String reason) {
        super.onDisconnect(code, reason);
        removeDelayed(mSendCallHeartBeatRunnable);
        // Resets the role, so the next onConnect picks its request from isAnchor and the stored
        // round id alone.
        isAcceptor = false;
    }

    @Override
    public void onError(Throwable error) {
        super.onError(error);
        removeDelayed(mSendCallHeartBeatRunnable);
    }

    /**
     * A user without a platform id string counts as absent and yields null; getAnchor applies the
     * same rule.
     */
    public User getUser() {
        if (getWebSocketHandler() != null && getWebSocketHandler().mUser != null &&
                !TextUtils.isEmpty(getWebSocketHandler().mUser.getPlatformIdStr())) {
            return getWebSocketHandler().mUser;
        }
        return null;
    }

    public User getAnchor() {
        if (getWebSocketHandler() != null && getWebSocketHandler().mAnchor != null &&
                !TextUtils.isEmpty(getWebSocketHandler().mAnchor.getPlatformIdStr())) {
            return getWebSocketHandler().mAnchor;
        }
        return null;
    }

    public void setAnchor(User anchor) {
        getWebSocketHandler().mAnchor = anchor;
    }

    public void setUser(User user) {
        getWebSocketHandler().mUser = user;
    }

    public boolean isAnchor() {
        return isAnchor;
    }

    public boolean isOnCall() {
        return mCallStatus == CallStatus.CALLING;
    }

    /**
     * True for IDLE and RINGING: every state before the call is connected that is not WAITING or
     * OVER.
     */
    public boolean isCalling() {
        return mCallStatus == CallStatus.IDLE || mCallStatus == CallStatus.RINGING;
    }

    public boolean isRing() {
        return mCallStatus == CallStatus.RINGING;
    }

    public boolean isRingingOrCalling() {
        return mCallStatus == CallStatus.CALLING || mCallStatus == CallStatus.RINGING;
    }

    /**
     * 发送请求
     */
    public void sendDialRequest(int dialStatus) {
        // Builds the request from the handler's round id and both parties' origin ids, so both
        // getAnchor and getUser must return non-null here.
        LiveDialRequestMessage msg = new LiveDialRequestMessage(
                dialStatus,
                getWebSocketHandler().getRoundId(),
                getAnchor().getOriginId(),
                getAnchor().getOrigin(),
                getUser().getOriginId(),
                getUser().getOrigin(),
                mCallType);
        sendMessage(msg);

        // DIAL and ANCHOR_DIAL enter RINGING and restart the ring timer. CLOSE ends the call
        // locally without waiting for a server reply.
        if (dialStatus == LiveDialRequestMessage.DIAL || dialStatus == LiveDialRequestMessage.ANCHOR_DIAL) {
            playCallingTone();

        } else if (dialStatus == LiveDialRequestMessage.CLOSE) { //结束
            setVideoChatOver("");
        }

        // The dial status is reported as the stat message; statEvent drops heartbeats.
        statEvent("1v1_send", String.valueOf(dialStatus), false);
    }

    @Override
    public void receiveMessageAndRefreshUI(LiveMessage msg) {
        super.receiveMessageAndRefreshUI(msg);
        // The base class processes the message first; the message types listed here then get extra
        // handling for this call screen.
        switch (msg.getMessageType()) {
            case LiveMessageFactory.TYPE_COMMENT:
                if (isOneVsOneActivity()) {
                    mActivity.showLiveMessage(msg);
                }
                break;

            case LiveMessageFactory.TYPE_GIFT:
            case 56:
                onShowGiftAnim((LiveGiftMessage) msg);
                break;

            case 14:
            case 202:
                onBalanceUpdate(msg);
                break;

            case 124:
                onOVOGameResponse((LiveOVOGameResponseMessage) msg);
                break;

            case 122:
                onDialResponse((LiveDialResponseMessage) msg);
                break;

            case LiveMessageFactory.TYPE_CLOSE:
                if (isOneVsOneActivity()) {
                    mActivity.doClose();
                }
                break;
        }
    }

    @Override
    protected void onSendError(LiveSendErrorMessage msg) {
        // Codes are checked in order. -419 only clears the round id when no call is ringing or in
        // progress; otherwise it falls into the range branch. Codes from -401 down to -599 toast,
        // except -410, -415 and -420, and close, except -433 to -436. For example, -430 toasts and
        // closes, -434 toasts but stays open, and -410 closes without a toast.
        int errorCode = msg.getErrorCode();
        String content = msg.getContent();
        statEvent("1v1_error", errorCode + "-" + content, false);
        if (errorCode == -419 && !isRingingOrCalling()) {
            clearRoundId();
        } else if (errorCode == -421) {
            showToPayDialog(); //余额不足时只弹出支付弹窗，不执行finish
        } else if (errorCode == -422) {
            toAuth(content);
        } else if (errorCode <= -400 && errorCode > -600) {
            if (errorCode != -410 && errorCode != -415 &&
                    errorCode != -420) {
                ToastUtil.Short(content);
            }
            if (errorCode != -433
                    && errorCode != -434
                    && errorCode != -435
                    && errorCode != -436) {
                close();
            }
        } else if (errorCode == -999) {
            close();
        } else {
            super.onSendError(msg);
        }
    }

    private void toAuth(String msg) {
        // Both buttons finish the presenter; the positive one opens the auth flow first.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment dialog) {
                super.onPositiveActionClicked(dialog);
                AppUtils.getInstance().getUserInfoProvider().toAuth(mActivity);
                finish();
            }

            @Override
            public void onNegativeActionClicked(DialogFragment dialog) {
                super.onNegativeActionClicked(dialog);
                finish();
            }
        };
        builder.message(msg)
                .positiveAction(getString(R.string.auth_verify_to_do))
                .negativeAction(getString(R.string.setting_cancel));
        AppUtils.showDialogFragment(getActivity(), builder);
    }

    private void statEvent(String event, String message, boolean forceReport) {
        // Heartbeats are dropped so the periodic beat does not flood the stats. The extra field
        // carries the round id, the call status and the call type.
        if (TextUtils.equals(message, String.valueOf(LiveDialRequestMessage.HEART_BEAT))) {
            return;
        }
        String extra = getWebSocketHandler().getRoundId() + " - " + mCallStatus + " - " + mCallType;
        QbStatService.onEvent(event, message, getAnchor().getOriginId() + " - " + getUser().getOriginId(), extra);
        if (forceReport) {
            QbStatService.forceReport();
        }
    }

    private void onOVOGameResponse(LiveOVOGameResponseMessage msg) {
        // Stores the flag from the game response before the message is shown and the stat is sent.
        isBtnOneVsOneEnable = msg.isOneVsOneEnable();
        showLiveMessage(msg);

        // 统计
        OvoStat.statOvoGameClick(getCallRole(), msg);
    }

    private void onShowGiftAnim(LiveGiftMessage msg) {
        // Both layouts must exist. A gift the large layout supports goes there, and any other gift
        // goes to the normal layout.
        if (mLargeGiftAnimLayout != null && mGiftAnimLayout != null) {
            if (mLargeGiftAnimLayout.isSupportLargeAnim(msg)) {
                mLargeGiftAnimLayout.addGift(msg);
            } else {
                mGiftAnimLayout.addGift(msg);
            }
        }

        // 统计送礼
        if (!isAnchor()) {
            // Only the viewer side reports the gift stat, using the configured gift data with this
            // message's round id and lucky reward.
            GiftData giftData = ConfigInfoUtil.instance().getGiftDataById(msg.getGiftId());
            giftData.sendGiftRoundId = msg.getRoundId();
            giftData.sendGiftLuckyReward = msg.getLuckyReward();
            StatServiceHelper.get().onSendGiftEvent(getAnchor(), getLiveRoom().roomID, giftData, "1V1".toLowerCase());
        }

        showLiveMessage(msg);
    }

    private void onUpdateCallData(LiveDialResponseMessage msg) {
        // Counters are pushed to the screen only for statuses 3, 5, 6 and 7. After that, every
        // status merges the message's fields.
        if (isOneVsOneActivity() && (msg.getDialStatus() == 3 || msg.getDialStatus() == 5 ||
                msg.getDialStatus() == 6 ||
                msg.getDialStatus() == 7)) {
            mActivity.onUpdateCallData(msg.getDuration(), msg.getCouponCount(), msg.getGiftCount());
        }

        // Zero or empty fields mean no change and leave the stored value alone. The exception is
        // status 5, which takes the coupon and gift counts even when they are zero: a status-5
        // message with couponCount 0 resets mCouponCount to 0, while a status-3 message with 0
        // keeps the old count.
        OneVsOneWebSocketHandler handler = getWebSocketHandler();
        if (msg.getRoundId() > 0) {
            mRoundId = msg.getRoundId();
            handler.setRoundId(msg.getRoundId());
        }
        if (msg.getAnchorId() > 0) {
            // Writes into the handler's anchor object, so mAnchor must already exist when a
            // message carries an anchor id; the user branch below has the same need.
            handler.mAnchor.originId = msg.getAnchorId();
            handler.mAnchor.origin = msg.getAnchorSource();
            if (!TextUtils.isEmpty(msg.getAnchorName())) {
                handler.mAnchor.name = msg.getAnchorName();
            }
            if (!TextUtils.isEmpty(msg.getAnchorAvatar())) {
                handler.mAnchor.headUrl = msg.getAnchorAvatar();
            }
            handler.mAnchor.vip = msg.getAnchorVip();
            if (mActivity != null) {
                mActivity.showUserInfoIfLoadFailed();
            }
        }
        if (msg.getUserSourceId() > 0) {
            handler.mUser.originId = msg.getUserSourceId();
            handler.mUser.origin = msg.getUserSource();
            if (!TextUtils.isEmpty(msg.getUserSourceName())) {
                handler.mUser.name = msg.getUserSourceName();
            }
            if (!TextUtils.isEmpty(msg.getUserSourceAvatar())) {
                handler.mUser.headUrl = msg.getUserSourceAvatar();
            }
            handler.mUser.vip = msg.getUserVip();
            if (mActivity != null) {
                mActivity.showUserInfoIfLoadFailed();
            }
        }
        if (msg.getDuration() > 0) {
            mCallDuration = msg.getDuration();
        }
        if (msg.getCouponCount() > 0 || msg.getDialStatus() == 5) {
            mCouponCount = msg.getCouponCount();
        }
        if (msg.getGiftCount() > 0 || msg.getDialStatus() == 5) {
            mGiftCount = msg.getGiftCount();
        }
        if (!TextUtils.isEmpty(msg.getLivePushUrl())) {
            mLivePushUrl = msg.getLivePushUrl();
        }
        // Only positive values are read: 1 sets the flag, any other positive value clears it, and
        // 0 keeps the previous value.
        if (msg.getRetweetUserVideo() > 0) {
            mRetweetUserVideo = msg.getRetweetUserVideo() == 1;
        }
        if (msg.getCallType() > 0) {
            mCallType = msg.getCallType();
        }
    }

    /**
     * 收到电话命令
     */
    private void onDialResponse(LiveDialResponseMessage msg) {
        // A message without content is ignored entirely, including the timeout cancel below.
        if (msg.getLiveMessageContent() == null) return;
        onUpdateCallData(msg);
        // Every handled dial response cancels the pending timeout. Statuses 1, 2, 9 and 10 arm it
        // again through closeOnTimeOut.
        removeDelayed(mCloseOnTimeOutRunnable);

        int dialStatus = msg.getDialStatus();
        statEvent("1v1_logic", String.valueOf(dialStatus), false);
        LogUtils.d("websocket", "onDialResponse " + dialStatus);
        switch (dialStatus) {
            case 999: //心跳状态校验
                int heartBeatStatus = msg.getHeartBeatStatus();
                if (mCallStatus != heartBeatStatus) {
                    LogUtils.d("websocket", getTag() + " websocket heart beat status not equals, local " + mCallStatus + ", remote " + heartBeatStatus);
                    // When both the local and the remote status are idle, waiting or over, the
                    // local status adopts the remote one. When either side is ringing or calling,
                    // a RECONNECT is sent instead. For example, local CALLING against remote OVER
                    // sends a reconnect rather than ending the call.
                    if ((mCallStatus == CallStatus.IDLE || mCallStatus == CallStatus.WAITING || mCallStatus == CallStatus.OVER) &&
                            (heartBeatStatus == CallStatus.IDLE || heartBeatStatus == CallStatus.WAITING || heartBeatStatus == CallStatus.OVER)) {
                        mCallStatus = heartBeatStatus;
                    } else {
                        sendDialRequest(LiveDialRequestMessage.RECONNECT);
                    }
                }
                break;

            case 3: //电话通话中
                onVideoChatPrepare(msg);
                break;

            case 4: //视频聊天被取消
                if (!TextUtils.isEmpty(msg.getAlert())) {
                    ToastUtil.Short(msg.getAlert());
                }
                onVideoChatRequestCancel(msg.getAlert());
                break;

            case 7:
                // With a live call screen, status 7 connects the call like status 3; without one,
                // it is treated as an incoming request.
                if (isOneVsOneActivity()) {
                    onVideoChatPrepare(msg);
                } else {
                    onVideoChatRequest(msg);
                }
                break;

            case 8:
                onMessageAlert(msg);
                break;

            case 5: //通话结束
                onMessageAlert(msg);
                onVideoChatClose(msg.getAlert(), msg.getCloseDesc());
                break;

            case 1:
            case 9:
                // Arms the timeout from the message duration and starts ringing, with no other
                // change.
                closeOnTimeOut(msg.getDuration());
                break;

            case 2: //普通拨打
                OneVsOneHelper.setPushTrigger(msg.getPushTrigger());
                // fall through
            case 10:
                // Arms the timeout and marks this side as the acceptor before the incoming-request
                // handling runs.
                closeOnTimeOut(msg.getDuration());
                isAcceptor = true;
                onVideoChatRequest(msg);
                break;

            case 11: //充值成功
                onChargeSuccess(msg);
                break;
        }
    }

    public void closeOnTimeOut(long duration) {
        // Adds a five-second grace to the server duration, which is in seconds, then converts it.
        // For example, a duration of 30 schedules the close after 35000.
        postDelayed(mCloseOnTimeOutRunnable, (duration + 5) * 1000);
        playCallingTone();
    }

    private void playCallingTone() {
        // Enters RINGING and restarts the ring timer even without a call screen; only the tone
        // needs the screen.
        mCallStatus = CallStatus.RINGING;
        mCallTime = System.currentTimeMillis();
        if (isOneVsOneActivity()) {
            playTone(R.raw.live_one_vs_one_calling_anchor);
        }
    }

    private void onVideoChatRequestCancel(String msg) {
        // Ends the call state first. A reject stat is sent here only when this side did not hang
        // up, since setVideoChatOver reports its own hang-up.
        setVideoChatOver(msg);
        if (isOneVsOneActivity()) {
            if (!mActivity.isHandOffForwardly()) {
                statOvoReject(TextUtils.isEmpty(msg) ? "对方手机可能不在身边" : msg);
            }
            // When setVideoChatOver has started loading recommendations, the screen is left open
            // instead of closed.
            if (!mClosedByRecommend) {
                close();
            }
        }
    }

    public void setVideoChatOver(String msg) {
        // The call-state stat must read mCallStatus before it becomes OVER. Its guard also stops a
        // second report for the same call, because later calls see OVER.
        if (isOneVsOneActivity() && mCallStatus != CallStatus.OVER && mRoundId > 0) {
            User user = getOppositeUser();
            String from = mActivity.mFrom;
            StatServiceHelper.get().onCallStateEvent(user, isAnchor, mRoundId, getCallTypeText(), mCallTime, from, isCallFromAnchor, isOnCall());
        }

        // Recommendations load only on a viewer video call that never reached CALLING and has not
        // ended already.
        if (isVideoCallType() && !isAnchor() && mCallStatus != CallStatus.CALLING && mCallStatus != CallStatus.OVER) {
            if (!ReviewUtils.isInReview && UserRecommendManager.needShow()) {
                UserRecommendManager.loadUserRecommendAnchor(mActivity.mOneVsOne);
                mClosedByRecommend = true;
            }
        }

        // The cancel tone plays only if the call was ringing or connected, which is checked before
        // the status changes below.
        if (isRingingOrCalling()) {
            playTone(R.raw.live_one_vs_one_cancel);
        }

        // From here the round id is gone from the handler and preferences, but mRoundId keeps it
        // for the stats that follow.
        mCallStatus = CallStatus.OVER;
        isAcceptor = false;
        clearRoundId();
        // A hang-up from this side is reported with its own reason, or a default one when the
        // message is empty.
        if (isOneVsOneActivity() && mActivity.isHandOffForwardly()) {
            statOvoReject(TextUtils.isEmpty(msg) ? "自己挂断" : msg);
        }
    }

    public void closeBgMusic() {
        if (sPlayerManager != null) {
            sPlayerManager.stop();
        }
        VibratorUtils.cancel();
    }

    private void playTone(int resId) {
        // The cancel and accept tones play once; any other tone loops. A looping tone that is
        // already the last one returns at once, while a different tone stops the current one
        // first.
        if (sPlayerManager == null) {
            sPlayerManager = PlayerManager.getInstance(AudioManager.STREAM_MUSIC);
        }
        final boolean isLoop = resId != R.raw.live_one_vs_one_cancel && resId != R.raw.live_one_vs_one_calling_anchor_accept;
        if (mLastPlayResId != resId) {
            mLastPlayResId = resId;
            sPlayerManager.stop();
        } else if (isLoop) {
            return;
        }

        // Only a looping tone on the receiving side raises the music stream to its maximum and
        // vibrates. onStop puts back the volume captured here: at volume 5 of 15, it rings at 15
        // and drops back to 5 when the ring stops.
        final boolean changeVolume = isAcceptor() && isLoop;
        final int curVolume = AudioManagerUtils.getInstance().getCurrentVolume(AudioManager.STREAM_MUSIC);
        if (changeVolume) {
            int maxVolume = AudioManagerUtils.getInstance().getMaxVolume(AudioManager.STREAM_MUSIC);
            AudioManagerUtils.getInstance().getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);
            VibratorUtils.vibrator(new long[]{20, 180, 80, 120}, 2);
        }

        // The raw resource is played through a URI built from the app's package name and the
        // resource id.
        String resUri = UriUtil.getUriForQualifiedResource(AppUtils.getInstance().getAppContext().getPackageName(), resId).toString();
        sPlayerManager.play(resUri, isLoop, new PlayerManager.PlayCallback() {
            @Override
            public void onStop() {
                VibratorUtils.cancel();
                if (changeVolume) {
                    AudioManagerUtils.getInstance().getAudioManager().setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            curVolume,
                            AudioManager.FLAG_PLAY_SOUND);
                }
            }
        });
    }

    private void onVideoChatRequest(LiveDialResponseMessage msg) {
        // Enters RINGING, restarts the ring timer and takes the wake lock. finish releases the
        // lock again.
        mCallStatus = CallStatus.RINGING;
        mCallTime = System.currentTimeMillis();
        if (mPowerUtils == null) {
            mPowerUtils = new PowerUtils(getActivity());
        }
        mPowerUtils.handleWakeLock(true);

        // Destroy mode removes the previous call's dismiss listener, so dismissing that dialog
        // does not close the screen for the new call.
        closeGradeDialog(true);

        if (isAnchor) {
            //通知接听电话
            OneVsOneHelper.showOvoCallNotification(
                    String.format("【%s】邀请你进行视频聊天", getUser().getName()),
                    "/ovo/new");

            // When the app is in the foreground with the call screen on top, the ring UI is shown
            // in place. Otherwise the call screen is opened through the /ovo/new route.
            if (!AppUtils.getInstance().isAppRunInBackground() &&
                    (isOneVsOneActivity() && AppUtils.getInstance().getAttachedActivity() instanceof OneVsOneActivity)) {
                mActivity.showCallRingUI();
                // The accept tone and the waiting-time stat apply only while the anchor screen is
                // waiting for a call.
                if (mActivity.isAnchorWaitingForCall()) {
                    OvoStat.statOvoAnchorWaiting(mActivity.getAndResetWaitingTimeDeltaOfAnchor(), isAllowFreeCardCall());
                    playTone(R.raw.live_one_vs_one_calling_anchor_accept);
                }
            } else {
                ARouter.getInstance().build("/ovo/new")
                        .withInt("type", mCallType)
                        .withString("from", "websocket")
                        .withTransition(R.anim.roll_up, R.anim.still_when_down)
                        .navigation(mBaseActivity);
            }

            // Stores the server's duration on the handler for the anchor side.
            getWebSocketHandler().setDuration(msg.getDuration());

        } else {
            // On the viewer side there is no route to open, so a missing call screen is only
            // recorded as a forced stat.
            if (isOneVsOneActivity()) {
                mActivity.showCallRingUI();
            } else {
                statEvent("1v1_error_request", getActivity().getClass().getName(), true);
            }
        }
    }

    private void onVideoChatPrepare(LiveDialResponseMessage msg) {
        // dial records whether this side started the call. It is read before isAcceptor is
        // cleared, and the accepted stat needs it.
        mCallStatus = CallStatus.CALLING;
        boolean dial = !isAcceptor;
        isAcceptor = false;
        if (isOneVsOneActivity()) {
            // The room's system message is shown once and then cleared, so a second prepare does
            // not repeat it.
            if (mLiveRoom != null && !TextUtils.isEmpty(mLiveRoom.sys_msg)) {
                receiveMessageAndRefreshUI(LiveMessage.createSystemMessage(getLoginUser().getOriginId(), mLiveRoom.sys_msg));
                mLiveRoom.sys_msg = null;
            }
            mActivity.onPrepareMic(msg.getMicChannel(), msg.getMicAnchorId(), msg.getMicUserId());

        } else { //未初始化页面
            onVideoChatRequest(msg);
            statEvent("1v1_error_prepare", getActivity().getClass().getName(), true);
        }

        // Only the anchor stores the round id, which a later viewer-side connect can use for
        // RECONNECT.
        if (isAnchor) {
            PreferenceUtils.instance().putLong(ONE_VS_ONE_ROUND_ID, msg.getRoundId());
        }

        // Stops any ring tone once the call connects.
        if (sPlayerManager != null) {
            sPlayerManager.stop();
        }

        if (isOneVsOneActivity()) {
            String entrance = mActivity.getEntrance();
            // Seconds from ringing to connect as a float: 4500 ms gives 4.5.
            float duration = (System.currentTimeMillis() - mCallTime) * 1.0f / 1000;
            OvoStat.statOvoAccepted(dial, entrance, mRoundId, getCallRole(), duration, getOppositeUser(), isFreeCardCall());

            // 打点
            User peer = mActivity.getPeer();
            if (msg.getDialStatus() == 3) {
                OvoStat.statVideoPageVisit(peer);
            }
        }
    }

    public boolean isOneVsOneActivity() {
        // Guards almost every screen call here: true only while a call screen is attached and not
        // finishing.
        return mActivity != null && !mActivity.isFinishing();
    }

    private OneVsOneWebSocketHandler getWebSocketHandler() {
        return (OneVsOneWebSocketHandler) mWebSocketHandler;
    }

    private String getCallRole() {
        // The role here comes from who started the call, unlike the end-of-call duration stat,
        // which uses isAnchor.
        return isCallFromAnchor ? "主播" : "普通用户";
    }

    public void onVideoChatClose(String msg, String closeDesc) {
        LogUtils.d("websocket", "live close message");

        // 视频聊天结束统计
        if (isOneVsOneActivity()) {
            User user = getOppositeUser();
            StatServiceHelper.get().onCallCloseEvent(user, isAnchor, mRoundId, mCallDuration, mCouponCount - mGiftCount);

            String entrance = mActivity.getEntrance();
            String role = isAnchor ? "主播" : "普通用户";
            OvoStat.statOvoDuration(isAcceptorForStat(), entrance, isFreeCardCall(), getOppositeUser(), mRoundId, role,
                    mCallDuration, isAnchor, mCouponCount, mGiftCount, closeDesc);

            // 重置
            mActivity.resetStatFakeCall();
        }

        setVideoChatOver(msg);

        // The UI part runs only while the screen is alive. In review mode the screen closes
        // without a grade dialog.
        if (isOneVsOneActivity() && !isFinishing()) {
            mActivity.onMicDisconnected();
            if (ReviewUtils.isInReview) {
                close();
                return;
            }

            // 查看结束时长和默认值谁更大，更大值为原始时长
            long msgDuration = mActivity.getCallDuration();
            // Keeps the larger of the server duration and the screen's own duration, and logs when
            // they differ. For example, server 58 and screen 60 report 60.
            if (mCallDuration < msgDuration) {
                QbStatService.onEvent("ovo_call_duration", mCallDuration, msgDuration);
                mCallDuration = msgDuration;
            }

            // An open dialog only gets its counters updated. Otherwise a new dialog is built, and
            // dismissing it shows any stored charge alert and closes the screen.
            if (mOneVsOneGradeDialog != null && mOneVsOneGradeDialog.isShowing()) {
                if (mOneVsOneGradeDialog.isShowing() && mOneVsOneGradeDialog.getWindow() != null) {
                    mOneVsOneGradeDialog.updateCallData(mCallDuration, mCouponCount, mGiftCount);
                }
            } else {
                User user = getOppositeUser();
                mOneVsOneGradeDialog = new OneVsOneGradeDialog(getActivity(), isVideoCallType(), mRoundId, isAnchor, user, mCallDuration, mCouponCount, mGiftCount);
                mOneVsOneGradeDialog.setCallRole(getCallRole());
                mOneVsOneGradeDialog.setOnDismissListener(di -> {
                    mOneVsOneGradeDialog = null;
                    if (!TextUtils.isEmpty(mChargeAlertOnFinish)) {
                        ToastUtil.Short(mChargeAlertOnFinish);
                    }
                    close();
                });
                OneVsOneGradeDialog gradeDialog = mOneVsOneGradeDialog;
                gradeDialog.show();
                VdsAgent.showDialog((Dialog) gradeDialog);
            }

            // Runs only when the call used a free card: the viewer held one when the call was set up.
            if (mFreeCardCount > 0) {
                // Lowers the cached video free card count.
                FreeCardCache.INSTANCE.decreaseVideoFreeCardCount();
            }

            // 本地清空
            setUser(new User());
        }
    }

    private void close() {
        // Goes through the screen's own close while it is alive; otherwise the presenter finishes
        // directly.
        if (isOneVsOneActivity()) {
            mActivity.doClose();
        } else {
            finish();
        }
    }

    protected User getOppositeUser() {
        // The other party: the viewer for the anchor, the anchor for the viewer.
        return isAnchor ? getUser() : getAnchor();
    }

    /**
     * 关闭评分弹窗
     */
    public void closeGradeDialog(boolean destroy) {
        // Acts only on a showing dialog that has a window. Dismiss errors are caught, the
        // reference is always cleared, and the close is reported with a stack trace.
        if (mOneVsOneGradeDialog != null && mOneVsOneGradeDialog.isShowing() && mOneVsOneGradeDialog.getWindow() != null) {
            if (destroy) {
                mOneVsOneGradeDialog.setOnDismissListener(null);
            }
            try {
                mOneVsOneGradeDialog.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mOneVsOneGradeDialog = null;
            statEvent("1v1_error_close_grade_dialog", destroy + " - " + LogUtils.getFormattedStackTrace(), false);
        }
    }

    @Override
    protected void showLiveMessage(LiveMessage msg) {
        if (isOneVsOneActivity()) {
            mActivity.showLiveMessage(msg);
        }
    }

    private void onBalanceUpdate(LiveMessage msg) {
        if (isOneVsOneActivity()) {
            mActivity.onBalanceUpdate(msg);
        }
    }

    private void onMessageAlert(LiveDialResponseMessage msg) {
        // Alert type 1 goes to the balance alert on the screen, type 2 is kept until the grade
        // dialog closes, and any other type shows its text as a toast if there is one.
        if (msg.getAlertType() == 1) {
            onBalanceAlert(msg);
        } else if (msg.getAlertType() == 2) {
            onChargeAlert(msg);
        } else if (!TextUtils.isEmpty(msg.getAlert())) {
            ToastUtil.Short(msg.getAlert());
        }
    }

    private void onBalanceAlert(LiveDialResponseMessage msg) {
        if (isOneVsOneActivity()) {
            mActivity.onBalanceAlert(msg.getDuration(), msg.getAlert());
        }
    }

    private void onChargeAlert(LiveDialResponseMessage msg) {
        if (isOneVsOneActivity()) {
            mChargeAlertOnFinish = msg.getAlert();
        }
    }

    private void onChargeSuccess(LiveDialResponseMessage msg) {
        if (isOneVsOneActivity()) {
            mActivity.setBalanceAlertVisible(false);
        }
    }

    @Override
    protected void showToPayDialog() {
        if (isOneVsOneActivity()) {
            // Stops the tone and vibration before the pay dialog opens.
            closeBgMusic();
            mActivity.showToPayDialog();
        }
    }

    @Override
    protected boolean checkGetWebSocketServerIpParams() {
        // When the base check fails, the call is reported, a toast is shown and the screen closes,
        // and the failure is still returned to the caller.
        boolean isOk = super.checkGetWebSocketServerIpParams();
        if (!isOk) {
            statEvent("1v1_error_server_ip", "room id invalid", true);
            ToastUtil.Short("房间信息丢失");
            close();
        }
        return isOk;
    }

    @Override
    protected Map<String, String> getWebSocketRequestParams() {
        Map<String, String> params = super.getWebSocketRequestParams();
        // Adds the call type as "video" or "audio" to the base request parameters.
        params.put("chat_type", getCallTypeText());
        return params;
    }

    private String getCallTypeText() {
        return mCallType == CallType.VIDEO ? "video" : "audio";
    }

    @Override
    protected String getWebSocketServerIpUrl() {
        return "https://live.service.example/v1/onematch/select1v1";
    }

    @Override
    protected void onWebSocketServerIpLoaded(BaseResponse response) {
        super.onWebSocketServerIpLoaded(response);
        // Runs only for a viewer with a screen. A room whose status is 0 is shown as ended and
        // closed before any other data is read.
        if (mActivity != null && !isAnchor()) { //请求成功，开始展示界面
            if (mLiveRoom != null && mLiveRoom.room_status != null &&
                    mLiveRoom.room_status.status == 0) {
                ToastUtil.Short(R.string.audio_room_ended);
                close();
                return;
            }

            mFreeCardCount = response.getSimpleDataInt("freeCardCnt");
            // 本地缓存一份
            FreeCardCache.INSTANCE.cache("free_card_video", mFreeCardCount);
            JSONObject jsonObject = response.getData("anchor_info");
            // The anchor fields are merged with opt calls that default to the current values, so
            // keys absent from the response keep the existing data. getAnchor must be non-null
            // here.
            if (jsonObject != null && jsonObject.has("name")) {
                User anchor = getAnchor();
                anchor.id = jsonObject.optLong("user_id", anchor.id);
                anchor.origin = jsonObject.optLong("source", anchor.origin);
                anchor.name = jsonObject.optString("name", anchor.name);
                anchor.headUrl = jsonObject.optString("avatar", anchor.headUrl);
                anchor.vip = jsonObject.optInt("vip", anchor.vip);

                int priceVideo = jsonObject.optInt("price");
                int priceAudio = jsonObject.optInt("audio_price");
                mActivity.onUpdateOneVsOneData(priceVideo, priceAudio);

                mActivity.loadUserInfo();
            }
        }
    }

    @Override
    protected void onWebSocketServerIpFailed(int originResultCode, String resultCode) {
        // Result code 1 finishes without the base handling; both paths record the stat.
        if (originResultCode == 1) {
            finish();
        } else {
            super.onWebSocketServerIpFailed(originResultCode, resultCode);
        }
        statEvent("1v1_error_server_ip", originResultCode + "-" + resultCode, false);
    }

    @Override
    protected void connectWebSocket() {
        // The handler needs the room before connecting, and the room's srvIP must be set.
        getWebSocketHandler().setLiveRoom(mLiveRoom);
        String uri;
        // A wss:// scheme is removed from mLiveRoom.srvIP itself, so a later connect takes the
        // bare-host branch; a ws:// address keeps its scheme, so every connect stays plain.
        if (mLiveRoom.srvIP.startsWith("wss://")) {
            mLiveRoom.srvIP = mLiveRoom.srvIP.replace("wss://", "");
            uri = String.format("wss://%s/access1v1", mLiveRoom.srvIP);
        } else if (mLiveRoom.srvIP.startsWith("ws://")) {
            uri = String.format("ws://%s/access1v1", mLiveRoom.srvIP.replace("ws://", ""));
        } else {
            // A bare host made only of digits and dots connects with ws; any other bare host uses
            // wss.
            if (!TextUtils.isDigitsOnly(mLiveRoom.srvIP.replace(".", ""))) {
                uri = String.format("wss://%s/access1v1", mLiveRoom.srvIP);
            } else {
                uri = String.format("ws://%s/access1v1", mLiveRoom.srvIP);
            }
        }
        // The room id, text encoding and the user's source and id are added to the URI through
        // NetRequest.convertParams with the live salt.
        Map<String, String> params = new HashMap<>();
        params.put("room_id", Long.toString(mLiveRoom.roomID));
        params.put("encoding", "text");
        params.put("source", UserInfoProviderHelper.getUserOriginStr());
        params.put("source_id", UserInfoProviderHelper.getUserIdStr());
        String url = NetRequest.convertParams(uri, params, 0, NetRequest.getLiveSalt());
        mWebSocketHandler.connect(url);
    }

    @Override
    protected void detachActivity() {
        // Only the viewer side detaches from the base class; the gift layouts and the tone are
        // released for both roles.
        if (!isAnchor) {
            super.detachActivity();
        }
        if (mLargeGiftAnimLayout != null) {
            mLargeGiftAnimLayout.releaseResource();
        }
        if (mGiftAnimLayout != null) {
            mGiftAnimLayout.releaseResource();
        }
        releaseTone();
    }

    public void detachInMain() {
        // Clears only the activity references, without releasing layouts, tones or the socket.
        mBaseActivity = null;
        mParentActivity = null;
    }

    private void releaseTone() {
        // After this, the next playTone builds a new player.
        if (sPlayerManager != null) {
            sPlayerManager.stop();
            sPlayerManager.release();
            sPlayerManager = null;
        }
    }

    public String getLivePushUrl() {
        return mLivePushUrl;
    }

    public boolean isRetweetUserVideo() {
        return mRetweetUserVideo;
    }

    @Override
    public void finish() {
        // Releases the wake lock, the tone and the round id on every call. The base finish runs
        // only while the screen is alive.
        if (mPowerUtils != null) {
            mPowerUtils.handleWakeLock(false);
        }
        releaseTone();
        clearRoundId();
        if (isOneVsOneActivity()) {
            super.finish();
        }
    }

    private void clearRoundId() {
        // Clears the handler's round id and the stored key; mRoundId is left as it was.
        getWebSocketHandler().setRoundId(0);
        PreferenceUtils.instance().removeKey(ONE_VS_ONE_ROUND_ID);
    }

    public boolean isVideoCallType() {
        return mCallType == CallType.VIDEO;
    }

    public long getRoundId() {
        return mRoundId;
    }

    public boolean isFreeCardCall() {
        // Reads the screen's mOneVsOne.canFree, so this is false without a live screen.
        return isOneVsOneActivity() && mActivity.mOneVsOne != null && mActivity.mOneVsOne.canFree;
    }

    public boolean isAllowFreeCardCall() {
        // Only the anchor screen can allow free card calls.
        return mActivity instanceof OneVsOneAnchorActivity && ((OneVsOneAnchorActivity) mActivity).isAllowFreeCardCall();
    }

    public void resetStatOvoReject() {
        mHasStatOvoReject = false;
    }

    private void statOvoReject(String rejectReason) {
        if (mHasStatOvoReject) {
            StatServiceHelper.d("websocket", "statOvoReject: mHasStatOvoReject is true, return");
            return;
        }
        String entrance = mActivity.getEntrance();
        float duration = (System.currentTimeMillis() - mCallTime) * 1.0f / 1000;
        // The first argument is true when this side started the call, the negation of
        // isAcceptorForStat.
        OvoStat.statOvoAccepted(!isAcceptorForStat(), entrance, mRoundId, getCallRole(), duration, getOppositeUser(), isFreeCardCall(), rejectReason);
        mHasStatOvoReject = true;
    }

    private void statDial() {
        if (isOneVsOneActivity()) {
            String from = mActivity.mFrom;
            // Calls from these listed sources are skipped; any other source reports the dial with
            // the entrance, the other party and whether showType is 2.
            if (TextUtils.equals(from, "1V1") ||
                    TextUtils.equals(from, "交友视频") ||
                    TextUtils.equals(from, "私聊") ||
                    TextUtils.equals(from, "个人主页")) {
                StatServiceHelper.d("OvoStatHelper", "OvoWebSocketPresenter: ignore from(%s)", from);
                return;
            }

            boolean showTypeTwo = mActivity.mOneVsOne != null && mActivity.mOneVsOne.showType == 2;
            OvoStat.statOvoDial(!isAcceptor, mActivity.getEntrance(), getOppositeUser(), getCallRole(), showTypeTwo);
        }
    }

    /**
     * These numbers are compared directly with the server's heartbeat status, so they must stay
     * equal to the server's values.
     */
    private interface CallStatus {
        int IDLE = 0;
        int WAITING = 1;
        int RINGING = 2;
        int CALLING = 3;
        int OVER = 4;
    }

    /**
     * getCallTypeText maps VIDEO to "video" and any other value to "audio".
     */
    public interface CallType {
        int VIDEO = 1;
        int AUDIO = 2;
    }
}
