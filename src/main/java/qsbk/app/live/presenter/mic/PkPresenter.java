/*
 * Runs the PK (two-anchor contest) mode of a live room on top of MicBasePresenter. filterMessage
 * is the entry point: it sends anchor-only negotiation messages (invite, accept, reject, random
 * match) and room-wide state messages (begin, last gasp, end, punish, fog and blood updates) to
 * handlers that inflate the PK layout from a ViewStub, run countdown timers, play animations and
 * open the mic link. Dialog callbacks from PkMatchListener go back out through sendPkMessage. The
 * handlers share the two PkAnchor fields, isInPkMode, hadInflatePkView and mPkPunishResult. Room
 * handlers that touch PK views check hadInflatePkView, which inflatePkView sets and doPkPunishEnd
 * clears when it restores the normal layout.
 */
package qsbk.app.live.presenter.mic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.stat.QbStatService;
import qsbk.app.core.stat.StatServiceHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.DeviceUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.PlayerManager;
import qsbk.app.core.utils.TimeUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.adapter.LiveOnlineUserAdapter;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveGlobalGiftMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveOnlineUser;
import qsbk.app.live.model.LivePkConstant;
import qsbk.app.live.model.LivePkEffectMessage;
import qsbk.app.live.model.LivePkMessage;
import qsbk.app.live.model.LivePkRoomMessage;
import qsbk.app.live.model.PkAnchor;
import qsbk.app.live.stat.GameStat;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.ovo.OneVsOneHelper;
import qsbk.app.live.ui.wish.widget.WishEntranceLabelView;
import qsbk.app.live.websocket.LiveMessageFactory;
import qsbk.app.live.widget.barrage.GlobalGiftView;
import qsbk.app.live.widget.gift.CustomFadingEdgeRecyclerView;
import qsbk.app.live.widget.pk.PKPropSendView;
import qsbk.app.live.widget.pk.PkCloseDialog;
import qsbk.app.live.widget.pk.PkFogView;
import qsbk.app.live.widget.pk.PkInviteDialog;
import qsbk.app.live.widget.pk.PkListDialog;
import qsbk.app.live.widget.pk.PkMatchListener;
import qsbk.app.live.widget.pk.PkMatchMissDialog;
import qsbk.app.live.widget.pk.PkPropView;
import qsbk.app.live.widget.pk.PkRejectDialog;
import qsbk.app.live.widget.pk.PkValueView;
import qsbk.app.live.widget.pk.PkWaitingDialog;
import qsbk.app.live.widget.pk.PkWinCountView;
import qsbk.app.live.widget.vap.PkVapAnimView;
import qsbk.app.live.widget.vap.SimpleVapAnimView;
import qsbk.app.live.widget.vap.VapAnimListener;

/**
 * PK表演
 * 依赖前置Presenter
 * {@link MicBasePresenter}
 */
public class PkPresenter extends MicBasePresenter implements PkMatchListener {
    private static final String TAG = "PkPresenter";
    /**
     * Video and overlay containers for the two sides. The other side receives the remote surface
     * in setupRemoteVideo, both receive floating "+N" point labels from addPkValueAnimation, and
     * doPkPunishEnd empties both.
     */
    protected FrameLayout mPkSurfaceContainerOwner, mPkSurfaceContainerOther;
    /**
     * Win, lose or draw icons, filled by showPkResult. They start transparent and animatePkResult
     * fades them in after the owner's result clip finishes.
     */
    protected ImageView mPkResultOwner, mPkResultOther;
    protected SimpleVapAnimView mPkResultOwnerAnimView, mPkResultOtherAnimView;
    protected ImageView mPkFirstGift;
    private PkWinCountView mPkWinTimeOwner, mPkWinTimeOther;
    /**
     * Fog overlay. setPkFogViewVisibleTime shows it while any fog countdown runs and hides
     * mPkValueView during that time.
     */
    protected FrameLayout mPkFogView;
    protected TextView mPkFogOwnerValueTv;
    protected TextView mPkFogOtherValueTv;
    /**
     * Per-side countdown widgets for the blood and fog props, driven by doPkRefreshBloodTime and
     * doPkRefreshFogTime and released in stopPkAnim.
     */
    protected PkPropView mViewOwnerBlood;
    protected PkPropView mViewOwnerFog;
    protected PkPropView mViewOtherBlood;
    protected PkPropView mViewOtherFog;
    protected CustomFadingEdgeRecyclerView mPkOnlineUserRecyclerViewOwner, mPkOnlineUserRecyclerViewOther;
    protected TextView mPkOnlineUserCountOwner, mPkOnlineUserCountOther;
    protected SimpleDraweeView mPkAvatarOwner, mPkAvatarOther;
    protected TextView mPkNameOwner, mPkNameOther;
    protected ImageView mPkFollowOwner, mPkFollowOther;
    protected View mPkInfoOwner, mPkInfoOther;
    /**
     * Owner is always this room's anchor side and Other is the opponent, whichever of them started
     * the PK; inflatePkView assigns both. Outside PK mode, getPkAnchorOther hides the opponent by
     * returning null.
     */
    protected PkAnchor mPkAnchorOwner, mPkAnchorOther;
    /**
     * Anchor invited through select matching. When it is non-null, a click on the status bar
     * reopens the waiting dialog instead of the list dialog, and showRejectDialog needs it to
     * build its dialog.
     */
    private PkAnchor mPkStatusWaitingAnchor;
    protected LinearLayoutManager mPkOnlineUserLayoutManagerOwner, mPkOnlineUserLayoutManagerOther;
    protected LiveOnlineUserAdapter mPkOnlineUserAdapterOwner, mPkOnlineUserAdapterOther;
    protected ViewGroup mPkView;
    /**
     * Found in the constructor, outside the ViewStub. mRunnableAdjustCameraView uses its top edge
     * as the camera top margin in PK mode.
     */
    private View mPkSurfaceContainer;
    protected GlobalGiftView mPkGlobalGiftView;
    protected TextView mPkNickIdOwner;
    protected PkValueView mPkValueView;
    protected TextView mPkTimeLeft;
    /**
     * Main PK countdown, used for both the show phase and the punish phase; doPkCountDown replaces
     * it and stopPkAnim cancels it.
     */
    protected CountDownTimer mPkCountDownTimer;
    protected PkVapAnimView mAnimView;
    protected View mPkVideoViewOther;
    private PKPropSendView mHealingSendView;
    private PKPropSendView mEraseSendView;
    private PKPropSendView mFrogSendView;
    public WishEntranceLabelView mWishEntranceLabelView;
    protected TextView tvNobleCountPk;
    private FrameAnimationView mPkStatusLoading;
    private TextView mPkStatusText;
    private View mPkStatusLayout;
    /**
     * Keeps doPkRefreshData from writing names and avatars more than once per inflate cycle; the
     * first inflatePkView of a cycle resets it.
     */
    private boolean hadRefreshAnchorInfo = false;
    /**
     * True from the first inflatePkView until doPkPunishEnd. Room messages that touch PK-only
     * views are ignored while it is false, because those views exist only after the stub is
     * inflated.
     */
    private boolean hadInflatePkView = false;
    /**
     * PK双方的送礼榜用户
     */
    protected List<LiveOnlineUser> mPkOnlineUserDataOwner = new ArrayList<>();
    /**
     * The adapters built in inflatePkView hold these same list instances, so the clear and addAll
     * calls in doPkRefreshData change what the adapters show.
     */
    protected List<LiveOnlineUser> mPkOnlineUserDataOther = new ArrayList<>();
    /**
     * PK视频view的高度
     */
    private int mPkCameraHeight = WindowUtils.dp2Px(300);
    /**
     * Random matching timings in seconds. After randMatchWait, toastTask shows a no-match toast;
     * after randMatchTimeout, terminateTask gives up. onPKTimeInit can overwrite the 120 and 300
     * defaults.
     */
    public int randMatchWait = 120;
    public int randMatchTimeout = 300;
    /**
     * Mic channel for the PK link. It is set on accept, or by retryPkMicConnect(msg) only while
     * empty, and doPkPunishEnd sets it back to an empty string so the next PK can fill it.
     */
    private String mPkChannel;
    //是否为PK发起方
    private boolean mIsInitiator;
    /**
     * Seconds left, updated on every countdown tick. inflatePkView restarts the countdown from it
     * when it is positive.
     */
    private long mLeftTime;
    private PkWaitingDialog mPkWaitingDialog;
    /**
     * Recorded when an invite dialog is shown. The dialog's accept and reject callbacks use it to
     * choose between the select and the random status codes.
     */
    private boolean isRandomMatch;
    //选择匹配 or 随机匹配
    private String mPkMatchType = PkMatchType.select;
    /**
     * Set when an erase gift reaches this room's owner during the punish phase, which hides the
     * erase button. Punish begin and punish end reset it.
     */
    private boolean hasErase = false;

    public PkPresenter(FragmentActivity activity) {
        super(activity);
        // The camera height is at least 16/18 of the screen width, as worked in the field comment
        // above.
        mPkCameraHeight = Math.max(mPkCameraHeight, (WindowUtils.getScreenWidth() * 16) / 18);
        mPkSurfaceContainer = findViewById(R.id.pk_surface_container);
        // The status bar (matching or waiting indicator) exists only on the pushing anchor side.
        // On the viewer side these three fields stay null, and hidePkStatusLayout checks for that.
        if (mLivePushActivity != null) {
            mPkStatusLoading = findViewById(R.id.pk_status_loading);
            mPkStatusText = findViewById(R.id.tv_pk_status);
            mPkStatusLayout = findViewById(R.id.fl_pk_status);
            mPkStatusLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickPkStatusLayout();
                }
            });
        }
    }

    /**
     * PK是否在惩罚中
     */
    public boolean pkInPunish() {
        // True for pk_status 8 or 9. doPkPunishBegin stores 9, which falls inside the range, and
        // doPkPunishEnd stores 10, which falls outside it. onUpdatePkTimeLeft uses this to pick
        // the countdown label.
        return mActivity != null && mActivity.mLive != null && mActivity.mLive.pk_status >= 8 && mActivity.mLive.pk_status < 10;
    }

    /**
     * Seconds left in the current 30-second display window of random matching. startCountDown
     * decrements it each second, and when it reaches 0 it resets it and advances the message's
     * anchorSeq.
     */
    private int randomPkShowCountDown = 30;
    /**
     * Overall random-matching timer created by startCountDown; cancelRandomCountDown cancels it
     * and sets it to null.
     */
    private volatile CountDownTimer mCountDownTimer;

    @Override
    public boolean filterMessage(LiveMessage liveMessage) {
        // Returns true for each type listed, even when nothing was done (for example type 111
        // received by a viewer), and false only for other types.
        switch (liveMessage.getMessageType()) {
            // Effect messages. animPkGiftUser plays their clips only while isInPkMode and only
            // when the activity is at least STARTED.
            case 134:
                LivePkEffectMessage message = (LivePkEffectMessage) liveMessage;
                switch (message.getType()) {
                    case LivePkConstant.PK_EFFECT_FIRST_GIFT://first-gift
                        animPkFirstGift(message);
                        break;
                    case LivePkConstant.PK_EFFECT_MVP: //mvp
                        animPkMVP(message);
                        break;
                }
                break;
            case 111:
                // Negotiation messages matter only to an anchor; viewers drop them. Later branches
                // therefore use mLivePushActivity without a check.
                if (isAnchor()) {
                    LivePkMessage pkMessage = (LivePkMessage) liveMessage;
                    LogUtils.d(TAG, "PK Message " + pkMessage.toString());
                    switch (pkMessage.getPkStatus()) {
                        case LivePkConstant.PK_ERROR:
                            // On an error the match list dialog is reopened with a countdown of 0.
                            showPkListDialog(0);
                            break;
                        case LivePkConstant.PK_OPT_CLOSE:
                            ToastUtil.Short(R.string.live_pk_closing);
                            break;
                        case LivePkConstant.PK_OPT_INIT_LAUNCH:
                            // The round id goes into the static LivePkConstant.mPkRoundId. The
                            // initiator shows the waiting dialog that onPkMatchRequestPost
                            // created, first giving it the server's room id and time left; the
                            // receiver gets a select-type invite dialog.
                            LivePkConstant.mPkRoundId = pkMessage.getRoundId();
                            if (pkMessage.isInitiator()) {
                                if (mPkWaitingDialog != null) {
                                    if (pkMessage.getLiveMessageContent() != null) {
                                        mPkWaitingDialog.setAnchorRoomId(pkMessage.getLiveMessageContent().rr);
                                        mPkWaitingDialog.setLeftTime(pkMessage.getPkLeftTime());
                                    }
                                    mPkWaitingDialog.show();
                                }
                            } else {
                                showInviteDialog(pkMessage, false);
                            }
                            break;
                        case LivePkConstant.PK_OPT_INIT_DIAL_CANCEL:
                            // The initiator closes its own waiting state. The invited side closes
                            // the invite dialog and is told that the invitation was withdrawn.
                            if (pkMessage.isInitiator()) {
                                dismissPkWaitingDialog();
                            } else {
                                dismissPkInviteDialog();
                                ToastUtil.Short(R.string.live_pk_invite_cancel);
                            }
                            break;
                        case LivePkConstant.PK_OPT_INIT_DIAL_TIMEOUT:
                            // Only the inviting anchor reacts to a timeout. showRejectDialog needs
                            // mPkStatusWaitingAnchor and shows nothing without it.
                            if (pkMessage.isInitiator()) {
                                showRejectDialog();
                            }
                            break;
                        case LivePkConstant.PK_OPT_RECE_ACCEPT:
                            onPKAccept(pkMessage, false);
                            break;
                        case LivePkConstant.PK_OPT_RECE_REJECT:
                            onPKReject(pkMessage);
                            break;
                        case LivePkConstant.PK_RANDOM_MATCH_CANCEL:
                        case LivePkConstant.PK_DIAL_RANDOM_MATCH_CANCEL:
                            // Both cancel statuses are handled the same way. The false argument
                            // keeps the list dialog open, though its match state is reset.
                            cancelRandomPK(false);
                            break;
                        case LivePkConstant.PK_RANDOM_MATCH:
                        case LivePkConstant.PK_DIAL_RANDOM_MATCH:
                            // The anchor who asked for a random match enters the matching state.
                            // The matched anchor gets an invite dialog flagged as random, so its
                            // answer is sent with the random accept or reject status.
                            if (pkMessage.isInitiator()) {
                                onPKMatchStart(pkMessage);
                            } else {
                                LivePkConstant.mPkRoundId = pkMessage.getRoundId();
                                showInviteDialog(pkMessage, true);
                            }
                            break;
                        case LivePkConstant.PK_RANDOM_INVITEE_ACCEPT:
                            // Only the anchor who started random matching acts on the partner's
                            // acceptance; the acceptor itself gets PK_ROOM_SHOW_BEGIN later.
                            if (pkMessage.isInitiator()) {
                                onPKAccept(pkMessage, true);
                            }
                            break;
                        case LivePkConstant.PK_RANDOM_INVITEE_REJECT:
                            onPKReject(pkMessage);
                            break;
                        case LivePkConstant.PK_RANDOM_MATCH_STEP:
                            onPKMatchUpdate(pkMessage);
                            break;
                    }
                }
                break;
            case 112:
                // Room messages go to both anchors and viewers.
                LivePkRoomMessage msg = (LivePkRoomMessage) liveMessage;
                LogUtils.w(TAG, "pk message room" + msg.getPkStatus());
                // Every room message cancels a pending forced stream refresh. Only punish end, and
                // a close seen by a viewer, schedule it again.
                removeDelayed(mForceRefreshLiveStreamRunnable);
                switch (msg.getPkStatus()) {
                    // The message carries initiator and receiver values. The swap makes the first
                    // argument always this room's side: if this room's anchor is the receiver, the
                    // receiver's fog time goes to the owner view.
                    case LivePkConstant.PK_FOG_UPDATE:
                        if (hadInflatePkView) {
                            if (msg.isInitiator(mActivity.getAnchor())) {
                                doPkRefreshFogTime(msg.getInitiatorFogTime(), msg.getReceiverFogTime());
                                doPkRefreshFogDisableTime(msg.getInitiatorFogDisableTime(), msg.getReceiverFogDisableTime());
                            } else {
                                doPkRefreshFogTime(msg.getReceiverFogTime(), msg.getInitiatorFogTime());
                                doPkRefreshFogDisableTime(msg.getReceiverFogDisableTime(), msg.getInitiatorFogDisableTime());
                            }
                        }
                        break;
                    case LivePkConstant.PK_ROOM_SHOW_BEGIN:
                        // When the opponent is not yet known, for example when this is the first
                        // PK message this instance sees, rank refresh type 3 is forced so both
                        // gift rank lists are filled. doPkBegin runs first because the refresh
                        // writes into views that inflation creates.
                        if (mPkAnchorOther == null) {
                            msg.setPkRankRefreshType(3);
                        }
                        doPkBegin(msg);
                        doPkRefreshData(msg);
                        hidePkMatching(true);
                        break;
                    case LivePkConstant.PK_ROOM_LAST_GASP:
                        if (hadInflatePkView) {
                            // The count-down clip plays only while the stored status is still
                            // PK_ROOM_SHOW_BEGIN, and the sound plays only for viewers. The
                            // countdown is always restarted from the message's time left.
                            if (mActivity.mLive.pk_status == LivePkConstant.PK_ROOM_SHOW_BEGIN) {
                                if (!isAnchor()) {
                                    PlayerManager.getInstance().play("android.resource://" + AppUtils.getInstance().getAppContext().getPackageName() + "/raw/" + R.raw.pk_count_down);
                                }
                                playAnimView("live_pk_count_down.mp4");
                            }
                            doPkCountDown(msg.getPkLeftTime());
                        }
                        break;
                    case LivePkConstant.PK_ROOM_SHOW_END:
                        if (hadInflatePkView) {
                            doPkResult(msg);
                        }
                        break;
                    case LivePkConstant.PK_ROOM_PUNISH_BEGIN:
                        // Same rank fix as at show begin. There is no inflation check here because
                        // doPkPunishBegin inflates the layout itself.
                        if (mPkAnchorOther == null) {
                            msg.setPkRankRefreshType(3);
                        }
                        LogUtils.d(TAG, "doPkResult 惩罚开始 mPkPunishResult " + mPkPunishResult);
                        doPkPunishBegin(msg);
                        doPkRefreshData(msg);
                        break;
                    case LivePkConstant.PK_ROOM_PUNISH_END:
                        // The layout is torn down if it was inflated. The pushing side then stops
                        // its PK push, and mPkPunishResult goes back to its default of true. A
                        // stream refresh is queued 15 s later in case the pulled stream still has
                        // PK dimensions.
                        if (hadInflatePkView) {
                            doPkPunishEnd();
                        }
                        LogUtils.d(TAG, "doPkResult 惩罚结束 " + "PK_ROOM_PUNISH_END msgType=" + liveMessage.getMessageType() + ", msgStatus=" + msg.getPkStatus());
                        if (mLivePushActivity != null) {
                            mLivePushActivity.doPkStop();
                        }
                        mPkPunishResult = true;
                        postDelayed(mForceRefreshLiveStreamRunnable, 15 * 1000);
                        statPkEnd(msg);
                        break;
                    case LivePkConstant.PK_ROOM_KEEP_UI:
                        if (hadInflatePkView) {
                            doPkRefreshData(msg);
                        }
                        break;
                    case LivePkConstant.PK_OPT_CLOSE:
                        // Marks the end as a quit for statPkEnd. The anchor sees a close dialog; a
                        // viewer only queues the stream refresh.
                        isOpQuit = true;
                        if (isAnchor()) {
                            new PkCloseDialog(mActivity, 0, null).show();
                        } else {
                            postDelayed(mForceRefreshLiveStreamRunnable, 15 * 1000);
                        }
                        break;
                    case LivePkConstant.PK_BLOOD_UPDATE:
                        if (hadInflatePkView) {
                            // Swapped into owner and other order the same way as the fog update.
                            if (msg.isInitiator(mActivity.getAnchor())) {
                                doPkRefreshBloodTime(msg.getInitiatorBloodTime(), msg.getReceiverBloodTime());
                            } else {
                                doPkRefreshBloodTime(msg.getReceiverBloodTime(), msg.getInitiatorBloodTime());
                            }
                        }
                        break;
                }
                // Rebinds the three prop buttons after every room message. Before inflation the
                // views are null and updatePropSendView returns at once.
                updatePropAllSendView();
                break;
            case LiveMessageFactory.TYPE_GIFT:
                //接受到消除消息
                if (mActivity.mLive.pk_status == LivePkConstant.PK_ROOM_PUNISH_BEGIN && liveMessage instanceof LiveGiftMessage) {
                    LiveGiftMessage giftMessage = (LiveGiftMessage) liveMessage;
                    if (giftMessage.getGiftId() == 300L && giftMessage.getToId() == getPKOwnerId()) {
                        LogUtils.i(TAG, "send erase message");
                        hasErase = true;
                        updatePropSendState();
                    }
                }
                break;
            default:
                return false;
        }
        return true;
    }

    private void updateRandomStateMessage(LivePkMessage randomMsg) {
        // Going from a stored match message to null means random matching ended, so the status bar
        // is hidden. isInRandomPk reads this field.
        if (mRandomPkMessage != null && randomMsg == null) {//取消随机匹配
            hidePkStatusLayout();
        }
        mRandomPkMessage = randomMsg;
    }

    private LivePkMessage mRandomPkMessage;

    private void showInviteDialog(LivePkMessage randomMsg, boolean isRandom) {
        this.isRandomMatch = isRandom;
        // The dialog reports the user's choice through onPKAccept or onPKReject on this listener;
        // isRandomMatch decides which status those send.
        mPkInviteDialog = new PkInviteDialog(mActivity, randomMsg.getInitiator(), randomMsg.getPkLeftTime(), this, isRandom);
        mPkInviteDialog.show();
    }

    private void onPKMatchUpdate(LivePkMessage pkMessage) {
        // anchorSeq -1 means no match was found, and 0 means anchors are online but none is
        // available; both end matching and show a miss dialog. Any other value is the current
        // match step: the 30-second window restarts and the list dialog is refreshed.
        switch (pkMessage.getAnchorSeq()) {
            case -1:
                cancelRandomPK(false);
                showMissMatch(getString(R.string.live_pk_match_miss));
                break;
            case 0:
                //有在线主播未连麦
                cancelRandomPK(false);
                showMissMatch(getString(R.string.live_pk_match_online_miss));
                break;
            default:
                updateRandomStateMessage(pkMessage);
                randomPkShowCountDown = 30;
                updateDialogCountDown(pkMessage);
                break;
        }
    }

    private void updateDialogCountDown(LivePkMessage pkMessage) {
        if (mPkListDialog != null) {
            // With no message (for example when only beginRandomMatch is set), step 1 is shown.
            int anchorSeq = pkMessage != null ? pkMessage.getAnchorSeq() : 1;
            mPkListDialog.update(anchorSeq, randomPkShowCountDown);
        }
    }

    private void onPKReject(LivePkMessage pkMessage) {
        // The inviting side sees the reject dialog; the invited side only closes its invite
        // dialog.
        if (pkMessage.isInitiator()) {
            showRejectDialog();
        } else {
            dismissPkInviteDialog();
        }
    }

    private void onPKAccept(LivePkMessage pkMessage, boolean isRandom) {
        // The true argument closes the list dialog as well as ending the matching indicator.
        hidePkMatching(true);

        mPkChannel = pkMessage.getChannel();
        mIsInitiator = pkMessage.isInitiator();
        // This room's anchor is always passed first, so the owner is the initiator on one side and
        // the receiver on the other.
        if (mIsInitiator) {
            inflatePkView(pkMessage.getInitiator(), pkMessage.getReceiver());
            dismissPkWaitingDialog();
            ToastUtil.Short(R.string.live_pk_accept);
        } else {
            inflatePkView(pkMessage.getReceiver(), pkMessage.getInitiator());
            dismissPkInviteDialog();
        }
        // The mic link opens only when both anchors are known: the local push stops, a connecting
        // state shows, and doPkMicConnect joins the channel.
        if (mPkAnchorOwner != null && mPkAnchorOther != null) {
            mLivePushActivity.stopPush(false);
            mLivePushActivity.showConnecting();
            doPkMicConnect();
        }
    }

    private void cancelRandomPK(boolean dismissList) {
        // Clearing both beginRandomMatch and the stored message makes isInRandomPk false. Then the
        // random timer and the status timer stop, and the list dialog's match state is reset
        // (dismissList decides whether it closes).
        beginRandomMatch = false;
        updateRandomStateMessage(null);

        cancelRandomCountDown();
        cancelPkStatusCountDownTimer();

        hidePkMatching(dismissList);
    }

    private void onPKMatchStart(LivePkMessage pkMessage) {
        updateRandomStateMessage(pkMessage);
        // An open list dialog shows the match progress itself; otherwise the status bar appears.
        // showPkMatching passes its check because the message was just stored.
        if (mPkListDialog != null && mPkListDialog.isShowing()) {
            mPkListDialog.startMatch();
        } else {
            showPkMatching();
        }
    }

    public void addGlobalGift(LiveGlobalGiftMessage message) {
        if (mPkGlobalGiftView != null) {
            mPkGlobalGiftView.addGlobalGift(message);
        }
    }

    private boolean beginRandomMatch;

    @Override
    public void onPKRandomMatchRequest(boolean dismissList) {
        // Set before sending so isInRandomPk is true at once. Earlier toast and terminate tasks
        // are removed so that repeated requests do not stack; with the defaults, the toast fires
        // at 120 s and matching gives up at 300 s.
        beginRandomMatch = true;
        sendPkMessage(LivePkConstant.PK_DIAL_RANDOM_MATCH, getCurrentPkAnchor(), null);
        if (dismissList) {
            dismissPKListDialog();
        }
        statPkCreateClick("随机匹配");

        removeDelayed(toastTask);
        removeDelayed(terminateTask);
        postDelayed(toastTask, randMatchWait * 1000L);
        postDelayed(terminateTask, randMatchTimeout * 1000L);

        startCountDown(randMatchTimeout);
    }

    @Override
    public void onPkRandomMatchCancel(boolean dismissList) {
        // The cancel goes to the server first; cancelRandomPK then clears the local state.
        sendPkMessage(LivePkConstant.PK_DIAL_RANDOM_MATCH_CANCEL, getCurrentPkAnchor(), null);
        if (dismissList) {
            dismissPKListDialog();
        }
        cancelRandomPK(false);
    }


    @Override
    public void onPkMatchRequestPost(PkAnchor anchor) {
        // The waiting dialog is created here but shown only when the server echoes
        // PK_OPT_INIT_LAUNCH with the initiator flag.
        sendPkMessage(LivePkConstant.PK_OPT_INIT_LAUNCH, getCurrentPkAnchor(), anchor);
        mPkStatusWaitingAnchor = anchor;
        mPkWaitingDialog = new PkWaitingDialog(mActivity, anchor, 0, this);
        statPkCreateClick("选择匹配");
    }

    @Override
    public void onPkMatchCancelPost(PkAnchor anchor) {
        sendPkMessage(LivePkConstant.PK_OPT_INIT_DIAL_CANCEL, getCurrentPkAnchor(), anchor);
    }

    @Override
    public void onPkMatchAction(int pk_status, PkAnchor anchor) {
        // Puts the anchor passed in, which is the inviter for accept and reject, in the first slot
        // and this room's anchor in the second, the reverse of the other send methods.
        sendPkMessage(pk_status, anchor, getCurrentPkAnchor());
    }

    @Override
    public void onPKAccept(PkAnchor anchor) {
        // The status code depends on whether the invite came from random matching.
        onPkMatchAction(!isRandomMatch ? LivePkConstant.PK_OPT_RECE_ACCEPT : LivePkConstant.PK_RANDOM_INVITEE_ACCEPT, anchor);
    }

    @Override
    public void onPKReject(PkAnchor anchor) {
        onPkMatchAction(!isRandomMatch ? LivePkConstant.PK_OPT_RECE_REJECT : LivePkConstant.PK_RANDOM_INVITEE_REJECT, anchor);
    }

    @Override
    public void onPKTimeInit(int randMatchWait, int randMatchTimeout, boolean showRandomMatch) {
        // Timings from the list dialog. If random matching is running, the 30-second window
        // restarts with the new settings.
        this.randMatchWait = randMatchWait;
        this.randMatchTimeout = randMatchTimeout;
        this.showRandomMatch = showRandomMatch;
        if (isInRandomPk()) {
            randomPkShowCountDown = 30;
            updateDialogCountDown(mRandomPkMessage);
        }
    }

    private PkAnchor getCurrentPkAnchor() {
        // Built fresh on each call from the logged-in user's origin id and source and the current
        // room id.
        PkAnchor pkAnchor = new PkAnchor();
        pkAnchor.AnchorId = mActivity.mUser.getOriginId();
        pkAnchor.AnchorSource = mActivity.mUser.getOrigin();
        pkAnchor.room_id = mActivity.getRoomId();
        return pkAnchor;
    }

    public void closePk() {
        isOpQuit = true;
        // The initiator always goes first. For example, when this room is the receiver,
        // mPkAnchorOther (the initiator) fills the first slot.
        sendPkMessage(LivePkConstant.PK_OPT_CLOSE, mIsInitiator ? mPkAnchorOwner : mPkAnchorOther, mIsInitiator ? mPkAnchorOther : mPkAnchorOwner);
    }

    public void sendPkMessage(int type, PkAnchor anchorSelf, PkAnchor anchorOther) {
        // A missing anchor is sent as zero id, zero source and zero room. Nothing is sent once the
        // activity is detached.
        LiveMessage liveMessage = LiveMessage.createPkMessage(type,
                anchorSelf != null ? anchorSelf.AnchorId : 0,
                anchorSelf != null ? anchorSelf.AnchorSource : 0,
                anchorSelf != null ? anchorSelf.room_id : 0,
                anchorOther != null ? anchorOther.AnchorId : 0,
                anchorOther != null ? anchorOther.AnchorSource : 0,
                anchorOther != null ? anchorOther.room_id : 0);
        LogUtils.d(TAG, " pk type = " + liveMessage.getMessageType());
        if (mActivity != null) {
            mActivity.sendLiveMessageAndRefreshUI(liveMessage);
        }
    }

    private void dismissPkInviteDialog() {
        if (mPkInviteDialog != null && mPkInviteDialog.isShowing()) {
            mPkInviteDialog.dismiss();
        }
    }

    private void dismissPkWaitingDialog() {
        if (mPkWaitingDialog != null && mPkWaitingDialog.isShowing()) {
            mPkWaitingDialog.dismiss();
            mPkWaitingDialog = null;
        } else if (mPkStatusWaitingAnchor != null) {//关闭邀请框后点的allow或refuse
            mPkStatusWaitingAnchor = null;
            hidePkStatusLayout();
        }
    }

    public void inflatePkView(PkAnchor anchorOwner, PkAnchor anchorOther) {
        LogUtils.d(TAG, "inflatePkView owner" + anchorOwner + ", other" + anchorOther);
        // ViewStub.inflate removes the stub from the hierarchy, so findViewById finds it only on
        // the first call. All view binding happens once, and later calls only update visibility
        // and anchor data.
        isInPkMode = true;
        ViewStub pkViewStub = findViewById(R.id.view_stub_live_pk);
        if (pkViewStub != null) {
            this.mPkView = (ViewGroup) pkViewStub.inflate();
            //PK中也需要显示用户的贵族数量
            tvNobleCountPk = $(R.id.tv_noble_count_pk);
            tvNobleCountPk.setOnClickListener(v -> mActivity.showNobleList());
            AppUtils.addSupportForTransparentStatusBar(mPkView);
            // The PK layout and the camera container are given room for a transparent status bar.
            AppUtils.addSupportForTransparentStatusBarMargin(mPkSurfaceContainer);

            mPkGlobalGiftView = (GlobalGiftView) $(R.id.pk_global_gift_view);
            mPkInfoOwner = findViewById(R.id.ll_pk_info_owner);
            mPkInfoOther = findViewById(R.id.ll_pk_info_other);
            mPkAvatarOwner = $(R.id.iv_pk_avatar_owner);
            mPkAvatarOther = $(R.id.iv_pk_avatar_other);
            mPkNameOwner = $(R.id.tv_pk_name_owner);
            mPkNameOther = $(R.id.tv_pk_name_other);
            mPkOnlineUserCountOwner = $(R.id.tv_pk_online_user_count_owner);
            mPkOnlineUserCountOther = $(R.id.tv_pk_online_user_count_other);
            mPkFollowOwner = $(R.id.iv_pk_follow_owner);
            mPkFollowOther = $(R.id.iv_pk_follow_other);
            mPkOnlineUserRecyclerViewOwner = $(R.id.pk_gift_rich_owner);
            mPkOnlineUserRecyclerViewOther = $(R.id.pk_gift_rich_other);
            mPkNickIdOwner = $(R.id.tv_pk_nick_id_owner);
            mAnimView = $(R.id.anim_view);
            mPkTimeLeft = $(R.id.tv_pk_time_left);
            mPkValueView = $(R.id.view_pk_value);
            mPkFogView = $(R.id.view_pk_fog);
            mPkFogOwnerValueTv = $(R.id.tv_pk_value_owner_fog);
            mPkFogOtherValueTv = $(R.id.tv_pk_value_other_fog);
            mViewOwnerBlood = $(R.id.view_owner_blood);
            mViewOwnerFog = $(R.id.view_owner_fog);
            mViewOtherBlood = $(R.id.view_other_blood);
            mViewOtherFog = $(R.id.view_other_fog);
            mPkSurfaceContainerOwner = $(R.id.pk_surface_container_owner);
            mPkSurfaceContainerOther = $(R.id.pk_surface_container_other);
            // The opponent's right-hand overlay forwards touches to the activity;
            // onInterceptTouchEvent recognises this view and offers to open the other room.
            $(R.id.pk_other_right).setOnTouchListener(mActivity);
            mPkResultOwner = $(R.id.pk_result_owner);
            mPkResultOther = $(R.id.pk_result_other);
            mPkResultOwnerAnimView = $(R.id.pk_result_owner_anim_view);
            mPkResultOtherAnimView = $(R.id.pk_result_other_anim_view);
            mPkFirstGift = $(R.id.iv_pk_first_gift);
            mPkWinTimeOwner = $(R.id.tv_pk_win_time_owner);
            mPkWinTimeOther = $(R.id.tv_pk_win_time_other);
            mHealingSendView = $(R.id.view_send_healing);
            // Button to gift id mapping: healing 214, erase 300, fog 213. updatePropSendView and
            // updatePropAllSendView use the same ids.
            mHealingSendView.setOnClickListener(v -> sendProp(214L));
            mEraseSendView = $(R.id.view_send_erase);
            mEraseSendView.setOnClickListener(v -> sendProp(300L));
            mFrogSendView = $(R.id.view_send_frog);
            mFrogSendView.setOnClickListener(v -> sendProp(213L));

            mWishEntranceLabelView = $(R.id.wish_anchor_view);
            if (mWishEntranceLabelView != null) {
                mWishEntranceLabelView.setOnClickListener(v -> {
                    if (null != mActivity && mActivity.mWishGiftPresenter != null) {
                        mActivity.mWishGiftPresenter.doShowWishGiftDialog(mWishEntranceLabelView);
                    }
                });
                if (null != mActivity && mActivity.mWishGiftPresenter != null) {
                    mActivity.mWishGiftPresenter.initWishEntranceLabelView(mWishEntranceLabelView, mActivity.mLiveRoom.wish_info);
                }
            }
            if (null != mPkSurfaceContainer) {
                // Both video containers get the PK camera height computed in the constructor.
                mPkSurfaceContainer.getLayoutParams().height = mPkCameraHeight;
            }
            View pkVideoContainer = findViewById(R.id.pk_video_container);
            if (null != pkVideoContainer) {
                pkVideoContainer.getLayoutParams().height = mPkCameraHeight;
            }

            String deviceModel = DeviceUtils.getDeviceModel();
            // The horizontal fading edge is turned off for one family of device models, matched by
            // name.
            boolean setFadingEdgeLength = !(deviceModel.contains("Meitu") || deviceModel.contains("meitu"));
            mPkOnlineUserRecyclerViewOwner.setHorizontalFadingEdgeEnabled(setFadingEdgeLength);
            mPkOnlineUserRecyclerViewOther.setHorizontalFadingEdgeEnabled(setFadingEdgeLength);

            // The opponent's list runs in reverse and stacks from the end, so it fills from the
            // right edge and mirrors the owner's list; its fade is on the right.
            mPkOnlineUserRecyclerViewOther.setFadingEdgeGravity(Gravity.RIGHT);
            mPkOnlineUserLayoutManagerOwner = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false);
            mPkOnlineUserRecyclerViewOwner.setLayoutManager(mPkOnlineUserLayoutManagerOwner);
            mPkOnlineUserAdapterOwner = new LiveOnlineUserAdapter(mActivity, mPkOnlineUserDataOwner);
            mPkOnlineUserRecyclerViewOwner.setAdapter(mPkOnlineUserAdapterOwner);
            mPkOnlineUserRecyclerViewOwner.setHasFixedSize(true);
            mPkOnlineUserAdapterOwner.setOnItemClickListener((view, position) -> {
                // Bounds check, since the list can be cleared and refilled by doPkRefreshData
                // between binding and the click.
                if (position < mPkOnlineUserDataOwner.size()) {
                    LiveOnlineUser liveOnlineUser = mPkOnlineUserDataOwner.get(position);
                    mActivity.onUserNameClicked(liveOnlineUser.convertToUser());
                }
            });
            mPkOnlineUserLayoutManagerOther = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, true);
            mPkOnlineUserLayoutManagerOther.setStackFromEnd(true);
            mPkOnlineUserRecyclerViewOther.setLayoutManager(mPkOnlineUserLayoutManagerOther);
            mPkOnlineUserAdapterOther = new LiveOnlineUserAdapter(mActivity, mPkOnlineUserDataOther);
            mPkOnlineUserRecyclerViewOther.setAdapter(mPkOnlineUserAdapterOther);
            mPkOnlineUserRecyclerViewOther.setHasFixedSize(true);
            mPkOnlineUserAdapterOther.setOnItemClickListener((view, position) -> {
                if (position < mPkOnlineUserDataOther.size()) {
                    User user = mPkOnlineUserDataOther.get(position).convertToUser();
                    user.isLive = 1;
                    mActivity.onUserNameClicked(user);
                }
            });
            // Tapping either anchor's info area opens that anchor's user card; the opponent is
            // marked as living.
            mPkInfoOwner.setOnClickListener(v -> {
                if (mPkAnchorOwner != null) {
                    User user = mPkAnchorOwner.convertToUser();
                    mActivity.onUserNameClicked(user);
                }
            });
            mPkInfoOther.setOnClickListener(v -> {
                if (mPkAnchorOther != null) {
                    User user = mPkAnchorOther.convertToUser();
                    user.isLiving = true;
                    mActivity.onUserNameClicked(user);
                }
            });
            mPkFollowOwner.setOnClickListener(v -> {
                // The follow button hides at once, before the follow request completes.
                mPkFollowOwner.setVisibility(View.GONE);
                mActivity.doFollowAnchor();
            });
            mPkFollowOther.setOnClickListener(v -> {
                doFollowOtherAnchor();
            });

            findViewById(R.id.btn_close_pk).setOnClickListener(v -> {
                mActivity.doClose(true);
            });
            mPkFirstGift.setOnClickListener(v -> {
                mActivity.doGift();
            });
        }
        // No stub and no earlier inflation leaves nothing to show: a statistics event is logged
        // and the method returns before touching any PK view.
        if (mPkView == null) {
            QbStatService.onEvent("live_pk_layout_inflate_error", pkViewStub, findViewById(R.id.pk_container), mPkInfoOther);
            return;
        }
        // Hides the normal room widgets and shows the PK layout; doPkPunishEnd restores the same
        // widgets.
        mActivity.dynamicAdjustContain.setVisibility(View.GONE);
        mActivity.mDecorPresenter.setVisibility(View.GONE);
        mActivity.mLiveWidgetPresenter.setLiveWidgetVisibility(View.GONE);
        mActivity.btnClose.setVisibility(View.GONE);
        mActivity.btnCloseScroll.setVisibility(View.GONE);
        mPkView.setVisibility(View.VISIBLE);
        mActivity.onAutoAdjustChatRoomHeight();
        mActivity.mLiveActivityPresenter.adjustPkActivityPosition();
        mActivity.mGlobalGiftView.clearAnim();
        if (mPkSurfaceContainer != null) {
            mPkSurfaceContainer.setVisibility(View.VISIBLE);
        }
        if (anchorOwner != null) {
            mPkAnchorOwner = anchorOwner;
            mPkNameOwner.setText(anchorOwner.Name);
            mPkAvatarOwner.setImageURI(anchorOwner.Avatar);
            loadPkAnchorFollowStatus(mPkAnchorOwner, mPkFollowOwner);
            // The owner's win count is shown only when win_time is not negative; the opponent's is
            // always passed on.
            if (anchorOwner.win_time >= 0) {
                mPkWinTimeOwner.setWinCount(true, anchorOwner.win_time);
            }
            mPkOnlineUserCountOwner.setText(String.valueOf(anchorOwner.visitor));
        }
        if (anchorOther != null) {
            mPkInfoOther.setVisibility(View.VISIBLE);
            mPkAnchorOther = anchorOther;
            mPkNameOther.setText(anchorOther.Name);
            mPkAvatarOther.setImageURI(anchorOther.Avatar);
            loadPkAnchorFollowStatus(mPkAnchorOther, mPkFollowOther);
            mPkWinTimeOther.setWinCount(false, anchorOther.win_time);
            if (anchorOwner != null) {
                updatePkPoint(anchorOwner.point, anchorOther.point);
            }
        } else if (mPkAnchorOther == null) {
            mPkInfoOther.setVisibility(View.INVISIBLE);
        }
        // Restores the running countdown when the layout is shown again mid-PK.
        if (mLeftTime > 0) {
            doPkCountDown(mLeftTime);
        }

        // Once per PK cycle: the result icons, value bar, fog and blood timers and MVP marks are
        // reset, and a loading background shows until video arrives.
        if (!hadInflatePkView) {
            hadInflatePkView = true;
            hadRefreshAnchorInfo = false;
            if (mActivity.getAnchor() != null) {
                mPkNickIdOwner.setText(mActivity.getString(R.string.user_nick_id, mActivity.getAnchor().nickId));
                mPkNickIdOwner.setOnLongClickListener(v -> {
                    AppUtils.copyToClipboard(AppUtils.getInstance().getAppContext(), mActivity.getAnchor().nickId, R.string.nick_id_copy_success);
                    return false;
                });
            }
            mPkResultOwner.setVisibility(View.GONE);
            mPkResultOther.setVisibility(View.GONE);
            mPkValueView.reset();
            doPkRefreshFogTime(0, 0);
            doPkRefreshBloodTime(0, 0);
            mPkOnlineUserAdapterOwner.setMvpUser(0, 0);
            mPkOnlineUserAdapterOther.setMvpUser(0, 0);
            mActivity.showLoadingBackground();
        }
        updatePropAllSendView();
        // The anchor always moves its camera into the PK slot. A viewer does so only while the
        // opponent is still unknown.
        if (isAnchor() || mPkAnchorOther == null) {
            resizePKCameraViewSize();
        }
    }

    /**
     * @param giftId 道具礼物ID
     */
    private void sendProp(long giftId) {

        // The owned count comes from the gift config. With at least one prop the gift is sent
        // directly. Otherwise erase opens the gift box at that gift, and the other props open a
        // web shop page. Unknown gift data aborts.
        int countById = ConfigInfoUtil.instance().getGiftCountById(giftId);
        GiftData giftData = ConfigInfoUtil.instance().getGiftDataById(giftId);
        if (giftData == null) {
            return;
        }
        if (countById > 0) {
            mActivity.sendGiftOutOfBox(giftData);
            GameStat.statToolClick(giftData.gn);
        } else {
            if (giftId == 300L) {
                mActivity.mGiftSendPresenter.showLiveGiftBox(giftId);
            } else {
                //跳转商店购买
                ARouter.getInstance().build("/web/full").withString("url", "https://api.app.example/v1/pk/tool").navigation();
            }
            GameStat.statToolClick("无道具");
        }
    }

    /**
     * Rebinds all three prop buttons to their gift ids.
     */
    private void updatePropAllSendView() {
        updatePropSendView(300L);
        updatePropSendView(214L);
        updatePropSendView(213L);
    }

    /**
     * 更新类型道具按钮
     */
    private void updatePropSendView(long giftId) {
        PKPropSendView sendView = null;
        if (giftId == 300L) {
            sendView = mEraseSendView;
        } else if (giftId == 214L) {
            sendView = mHealingSendView;
        } else if (giftId == 213L) {
            sendView = mFrogSendView;
        }
        // A gift id outside the three, or a view not yet inflated, leaves nothing to update.
        if (sendView == null) return;
        sendView.bind(giftId);
    }

    private void updatePropSendState() {
        // In the punish phase the erase button shows only to a user who is not one of the two
        // anchors, while mPkPunishResult is false (this room's anchor lost) and no erase has
        // happened. Healing and fog are always hidden then.
        if (mActivity.mLive.pk_status == LivePkConstant.PK_ROOM_PUNISH_BEGIN) {
            if (isMeInPk() || mPkPunishResult || hasErase) {
                mEraseSendView.setVisibility(View.GONE);
            } else {
                mEraseSendView.setVisibility(View.VISIBLE);
            }
            mHealingSendView.setVisibility(View.GONE);
            mFrogSendView.setVisibility(View.GONE);
        }
        // Statuses not named in these checks leave the button visibility unchanged.
        if (mActivity.mLive.pk_status == LivePkConstant.PK_ROOM_PUNISH_END
                || mActivity.mLive.pk_status == LivePkConstant.PK_ROOM_SHOW_BEGIN) {
            mEraseSendView.setVisibility(View.GONE);
        }
        if (mActivity.mLive.pk_status == LivePkConstant.PK_ROOM_SHOW_BEGIN) {
            // During the show phase, healing and fog are offered only to users who are not one of
            // the anchors.
            if (isMeInPk()) {
                mHealingSendView.setVisibility(View.GONE);
                mFrogSendView.setVisibility(View.GONE);
            } else {
                mHealingSendView.setVisibility(View.VISIBLE);
                mFrogSendView.setVisibility(View.VISIBLE);
            }
        }
    }


    private void doFollowOtherAnchor() {
        // A minimal User is built from the opponent's id, source and name. The follow service is
        // looked up through ARouter; if it is missing nothing happens. One callback hides the
        // button and another marks the follow and logs a follow event.
        User user = new User();
        user.originId = mPkAnchorOther.AnchorId;
        user.origin = mPkAnchorOther.AnchorSource;
        user.name = mPkAnchorOther.Name;
        UserFollowService userFollowService = ARouter.getInstance().navigation(UserFollowService.class);
        if (userFollowService != null) {
            userFollowService.followOrCancel(user, () -> mPkFollowOther.setVisibility(View.GONE), response -> {
                user.isFollow = true;
                StatServiceHelper.get().onFollowEvent(user, "直播间");
            }, null, null);
        }
    }

    public boolean onInterceptTouchEvent(View v) {
        // Returns true only for the opponent overlay, after offering the jump, so other views keep
        // their normal touch handling.
        boolean isOtherPkLayerClick = (v == findViewById(R.id.pk_other_right));
        if (isOtherPkLayerClick) {
            jumpOtherAnchorLiveRoom();
        }
        return isOtherPkLayerClick;
    }

    /**
     * 跳转对方直播间
     */
    private void jumpOtherAnchorLiveRoom() {
        // Only viewers can jump, only once the opponent is known, and only when the activity does
        // not consume the back action first.
        if (mPkAnchorOther != null && !isAnchor() && (mActivity == null || !mActivity.onInterceptBackPressed())) {
            SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog_Fullscreen) {

                /**
                 * 跳转另一个主播直播间
                 */
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    // Checked again because the opponent can change or end while the dialog is
                    // open.
                    if (mPkAnchorOther != null) {
                        AppUtils.getInstance().getUserInfoProvider().toLive(PkPresenter.this.getActivity(), String.valueOf(mPkAnchorOther.AnchorId), mPkAnchorOther.AnchorSource);
                    }
                }
            }.title(String.format("前往 %s 的直播间?", mPkAnchorOther.Name))
                    .negativeAction(getString(R.string.setting_cancel))
                    .positiveAction(getString(R.string.setting_confirm))
                    .setCancelable(false);
            AppUtils.showDialogFragment(getActivity(), builder, "live_pk_jump");
        }
    }

    /**
     * Polls every 100 ms until the PK container has been laid out with a positive top, then sizes
     * the camera to sit there. A top of 0 keeps the poll running.
     */
    private final Runnable mRunnableAdjustCameraView = new Runnable() {
        @Override
        public void run() {
            int topMargin = 0;
            if (mPkSurfaceContainer != null) {
                topMargin = mPkSurfaceContainer.getTop();
            }
            LogUtils.d(TAG, "adjust camera view topMargin=" + topMargin + ", isInPkMode=" + isInPkMode);
            if (topMargin > 0) {
                resizeCameraViewSize(mPkSurfaceContainer.getTop());
            } else {
                postDelayed(this, 100);
            }
        }
    };

    /**
     * Fallback after the punish countdown: posted 5 s after it ends while results are shown, it
     * ends the PK locally if no punish-end message came; outside PK mode it queues a stream
     * refresh.
     */
    private final Runnable mAutoPunishEndRunnable = new Runnable() {
        @Override
        public void run() {
            if (isInPkMode)
                doPkPunishEnd();
            else {
                postDelayed(mForceRefreshLiveStreamRunnable, 15 * 1000);
            }
        }
    };

    /**
     * Viewer side only: once PK mode is over but the pulled stream still has PK dimensions, the
     * live stream is restarted.
     */
    private final Runnable mForceRefreshLiveStreamRunnable = () -> {
        if (mActivity instanceof LivePullActivity) {
            LivePullActivity pkLiveActivity = (LivePullActivity) mActivity;
            if (!isInPkMode) {
                if (pkLiveActivity.isPkStreamSize()) {
                    pkLiveActivity.toStartLive();
                }
            }
        }
    };

    /**
     * Hides the fog overlay and shows the value bar again.
     */
    private final Runnable mPkFogGoneRunnable = () -> {
        setPkFogViewVisibleTime(0);
    };

    public void resizePKCameraViewSize() {
        // Posts the adjust runnable, so resizing waits for layout.
        postDelayed(mRunnableAdjustCameraView);
    }

    private void loadPkAnchorFollowStatus(PkAnchor anchor, ImageView iv) {

        // The button hides for a null anchor and for the logged-in user's own anchor record; for
        // anyone else it shows only when the user-info reply says is_follow is false. The request
        // tag includes the anchor id.
        if (anchor == null || (anchor.AnchorId == mActivity.mUser.getOriginId() && anchor.AnchorSource == mActivity.mUser.getOrigin())) {
            iv.setVisibility(View.GONE);
            return;
        }

        NetRequest.getInstance().get("https://live.app.example/user/info", new NetworkCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("query_source", String.valueOf(anchor.AnchorSource));
                params.put("query_source_id", String.valueOf(anchor.AnchorId));
                return params;
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (!jsonObject.optBoolean("is_follow")) {
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                }
            }
        }, "load_follow_status_" + anchor.AnchorId, true);
    }

    private void doPkCountDown(long leftTime) {
        // Any pending automatic punish end is cancelled and the old timer stopped, so only one
        // countdown runs at a time.
        removeDelayed(mAutoPunishEndRunnable);

        if (mPkCountDownTimer != null) {
            mPkCountDownTimer.cancel();
        }
        if (leftTime <= 0) {
            onUpdatePkTimeLeft(0);
        } else {
            // For 10 s or more, one second is added so that the first 200 ms tick still shows the
            // full value: 60 becomes a 61000 ms timer, and the first tick of about 60900 ms shows
            // 60. Below 10 there is no padding, so 5 first shows 4.
            if (leftTime >= 10) {
                leftTime += 1;
            }
            mPkCountDownTimer = new CountDownTimer(leftTime * 1000, 200) {

                @Override
                public void onTick(long millisUntilFinished) {
                    onUpdatePkTimeLeft(millisUntilFinished);
                    mLeftTime = millisUntilFinished / 1000;
                }

                @Override
                public void onFinish() {
                    onUpdatePkTimeLeft(0);
                    // The result icons are visible only after showPkResult, so this arms the
                    // automatic punish end only when a countdown with results on screen runs out.
                    if (mPkResultOwner != null && mPkResultOwner.getVisibility() == View.VISIBLE) {
                        if (isInPkMode) {
                            postDelayed(mAutoPunishEndRunnable, 5 * 1000);
                        }
                    }
                }
            };
            mPkCountDownTimer.start();
        }
    }

    private void onUpdatePkTimeLeft(long millisUntilFinished) {
        if (mPkTimeLeft != null) {
            // The label reads punish or running according to pkInPunish, followed by the whole
            // seconds formatted by TimeUtils.secToHour.
            String status = AppUtils.getString(pkInPunish() ? R.string.live_pk_status_punish : R.string.live_pk_status_running);
            mPkTimeLeft.setText(String.format("%s %s", status, TimeUtils.secToHour(millisUntilFinished / 1000)));
        }
    }

    private void setPkFogViewVisibleTime(long maxTime) {
        // maxTime is in seconds. Each positive call replaces the pending hide and keeps the value
        // bar hidden meanwhile; 0 hides the fog at once.
        if (maxTime > 0) {
            removeDelayed(mPkFogGoneRunnable);
            postDelayed(mPkFogGoneRunnable, 1000 * maxTime);
            mPkFogView.setVisibility(View.VISIBLE);
            mPkValueView.setVisibility(View.INVISIBLE);
        } else {
            mPkFogView.setVisibility(View.GONE);
            mPkValueView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Callers pass the owner's time first whatever the parameter names say. The overlay lasts as
     * long as the longer of the two: 10 and 25 keep it up for 25 s.
     */
    private void doPkRefreshFogTime(int initiatorFogTime, int receiverFogTime) {
        mViewOwnerFog.setCountDown(initiatorFogTime, mPkFogOwnerValueTv);
        mViewOtherFog.setCountDown(receiverFogTime, mPkFogOtherValueTv);
        setPkFogViewVisibleTime(Math.max(initiatorFogTime, receiverFogTime));
    }

    private void doPkRefreshFogDisableTime(int initiatorFogDisableTime, int receiverFogDisableTime) {
        mViewOwnerFog.setFogDisableTime(initiatorFogDisableTime);
        mViewOtherFog.setFogDisableTime(receiverFogDisableTime);
    }

    /**
     * Restarts both blood countdown widgets; 0 and 0 clear them.
     */
    private void doPkRefreshBloodTime(int initiatorBloodTime, int receiverBloodTime) {
        mViewOwnerBlood.setCountDown(initiatorBloodTime);
        mViewOtherBlood.setCountDown(receiverBloodTime);
    }

    protected void doPkBegin(LivePkRoomMessage msg) {
        LogUtils.d(TAG, "doPkBegin");
        // Any invite or waiting dialog is closed, and the layout is inflated with this room's side
        // first.
        dismissPkInviteDialog();
        dismissPkWaitingDialog();

        if (msg.isInitiator(mActivity.getAnchor())) {
            inflatePkView(msg.getInitiator(), msg.getReceiver());
        } else {
            inflatePkView(msg.getReceiver(), msg.getInitiator());
        }
        // Stored locally so pkInPunish is false and the prop rules see the show phase before the
        // server state is refreshed.
        mActivity.mLive.pk_status = 6;
        doPkCountDown(msg.getPkLeftTime());
        playAnimView("live_pk_begin.mp4");
        // The anchor opens the mic link here if accept did not, for example after re-entering the
        // room. The run ends with show-start statistics and a reset of any random matching.
        if (isAnchor()) {
            retryPkMicConnect(msg);
        }
        dismissOtherDialog();
        statPkStart(msg);
        cancelRandomPK(false);
    }

    private void dismissOtherDialog() {
        if (mMatchMissDialog != null && mMatchMissDialog.isShowing()) {
            mMatchMissDialog.dismiss();
        }
        dismissPKListDialog();

        // The waiting and invite dialogs are dismissed but their references are kept.
        if (mPkWaitingDialog != null && mPkWaitingDialog.isShowing()) {
            mPkWaitingDialog.dismiss();
        }

        if (mPkInviteDialog != null && mPkInviteDialog.isShowing()) {
            mPkInviteDialog.dismiss();
        }
    }

    private void dismissPKListDialog() {
        if (mPkListDialog != null && mPkListDialog.isShowing()) {
            mPkListDialog.dismiss();
            // Set to null so later checks treat the list dialog as gone and a new one is created.
            mPkListDialog = null;
        }
    }


    private void playAnimView(String animName) {
        // Plays a named clip without effect data; animPkGiftUser creates an empty message for it.
        animPkGiftUser(null, animName);
    }

    private void doPkRefreshData(LivePkRoomMessage msg) {
        // Swaps the message's initiator and receiver into owner and other order, then updates
        // which prop buttons are shown.
        if (msg.isInitiator(mActivity.getAnchor())) {
            doPkRefreshData(msg.getInitiator(), msg.getReceiver(), msg.getPkRankRefreshType());
        } else {
            doPkRefreshData(msg.getReceiver(), msg.getInitiator(), msg.getPkRankRefreshType());
        }
        updatePropSendState();
    }

    private void doPkRefreshData(final PkAnchor anchorOwner, PkAnchor anchorOther, int pkRankRefreshType) {
        // Names and avatars are written once per cycle, and only when all four strings are
        // present; visitor counts and points update every time.
        if (!hadRefreshAnchorInfo
                && !TextUtils.isEmpty(anchorOwner.Name)
                && !TextUtils.isEmpty(anchorOwner.Avatar)
                && !TextUtils.isEmpty(anchorOther.Name)
                && !TextUtils.isEmpty(anchorOther.Avatar)) {
            hadRefreshAnchorInfo = true;
            mPkNameOwner.setText(anchorOwner.Name);
            mPkNameOther.setText(anchorOther.Name);
            mPkAvatarOwner.setImageURI(anchorOwner.Avatar);
            mPkAvatarOther.setImageURI(anchorOther.Avatar);
            mPkInfoOther.setVisibility(View.VISIBLE);
        }

        mPkOnlineUserCountOwner.setText(String.valueOf(anchorOwner.visitor));
        mPkOnlineUserCountOther.setText(String.valueOf(anchorOther.visitor));

        //add animation
        long deltaOwner = anchorOwner.point - mPkValueView.getOwnerPoint();
        if (deltaOwner > 0) {
            // While the fog overlay is up, the label is added only if that side's fog value text
            // is visible.
            if (mPkFogView.getVisibility() != View.VISIBLE || mPkFogOwnerValueTv.getVisibility() == View.VISIBLE)//迷雾期间不加
                addPkValueAnimation(mPkSurfaceContainerOwner, deltaOwner, "#F0455D");
        }
        long deltaOther = anchorOther.point - mPkValueView.getOtherPoint();
        if (deltaOther > 0) {
            if (mPkFogView.getVisibility() != View.VISIBLE || mPkFogOtherValueTv.getVisibility() == View.VISIBLE)//迷雾期间不加
                addPkValueAnimation(mPkSurfaceContainerOther, deltaOther, "#55A9F9");
        }

        //update
        updatePkPoint(anchorOwner.point, anchorOther.point);

        // Refresh type 1 rebuilds the owner's list, 2 the opponent's, 3 both; any other value
        // leaves both lists alone.
        if (pkRankRefreshType == 1 || pkRankRefreshType == 3) {
            mPkOnlineUserDataOwner.clear();
            if (anchorOwner.gift_rank != null && anchorOwner.gift_rank.size() > 0) {
                mPkOnlineUserDataOwner.addAll(anchorOwner.gift_rank);
            }
            mActivity.getOnlineUserAvatarCache(mPkOnlineUserDataOwner, mPkOnlineUserAdapterOwner);
        }

        if (pkRankRefreshType == 2 || pkRankRefreshType == 3) {
            boolean empty = mPkOnlineUserDataOther.isEmpty();
            mPkOnlineUserDataOther.clear();
            if (anchorOther.gift_rank != null && anchorOther.gift_rank.size() > 0) {
                mPkOnlineUserDataOther.addAll(anchorOther.gift_rank);
            }
            mActivity.getOnlineUserAvatarCache(mPkOnlineUserDataOther, mPkOnlineUserAdapterOther);
            // The opponent's list uses a reversed layout, so it scrolls back to its start when it
            // goes from empty to filled.
            if (empty) {
                mPkOnlineUserRecyclerViewOther.scrollToPosition(0);
            }
        }
    }


    private void updatePkPoint(long pointOwner, long pointOther) {
        mPkValueView.setPoint(pointOwner, pointOther);
        // The first-gift prompt shows only while both sides have 0 points.
        mPkFirstGift.setVisibility(pointOwner == 0 && pointOther == 0 ? View.VISIBLE : View.GONE);//first gift

        // The fog labels take their values back from the value view after setPoint, so they show
        // what the bar holds.
        mPkFogOwnerValueTv.setText(String.valueOf(mPkValueView.getOwnerPoint()));
        mPkFogOtherValueTv.setText(String.valueOf(mPkValueView.getOtherPoint()));
    }

    /**
     * 设置第一滴血显示状态
     */
    public void setPkFirstGiftVisible(boolean show) {
        if (mPkFirstGift != null) {
            // Only toggles between VISIBLE and INVISIBLE; once updatePkPoint sets GONE after the
            // first points, this leaves it alone.
            if (mPkFirstGift.getVisibility() == View.VISIBLE && !show) {
                mPkFirstGift.setVisibility(View.INVISIBLE);
            } else if (mPkFirstGift.getVisibility() == View.INVISIBLE && show) {
                mPkFirstGift.setVisibility(View.VISIBLE);
            }
        }
    }

    private void addPkValueAnimation(final FrameLayout container, long value, String color) {
        final TextView textView = new TextView(mActivity);
        textView.setText(String.format(Locale.getDefault(), "+%d", value));
        textView.setTextColor(Color.parseColor(color));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // The label starts 60 dp down. It fades in over 40 ms, then in 960 ms it rises 60 dp and
        // fades out, about one second in all.
        int translationY = WindowUtils.dp2Px(60);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = translationY;
        container.addView(textView, params);

        ObjectAnimator alpha = ObjectAnimator.ofFloat(textView, View.ALPHA, 0f, 1f);
        alpha.setDuration(40);

        ObjectAnimator translationUp = ObjectAnimator.ofFloat(textView, View.TRANSLATION_Y, 0f, -translationY);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(textView, View.ALPHA, 1f, 0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationUp, fadeOut);
        animatorSet.setDuration(960);

        AnimatorSet set = new AnimatorSet();
        set.playSequentially(alpha, animatorSet);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The finished label is removed from its container in a later posted task.
                postDelayed(() -> container.removeView(textView));
            }
        });
        set.start();
    }

    private void doPkResult(LivePkRoomMessage msg) {
        // showPkResult runs first, so the icons and mPkPunishResult are recorded even while the
        // activity is in the background; the animations play only when it is at least STARTED.
        showPkResult(msg);
        if (!mActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            return;
        }

        mPkResultOwner.setAlpha(0f);
        mPkResultOther.setAlpha(0f);


        // The owner plays the win clip when mPkPunishResult is true and the opponent the lost
        // clip, or the other way round. Both icons animate in once the owner's clip completes.
        mPkResultOwnerAnimView.startPlayInnerAnim(mPkPunishResult ? "pk/live_pk_win.mp4" : "pk/live_pk_lost.mp4");
        mPkResultOtherAnimView.startPlayInnerAnim(mPkPunishResult ? "pk/live_pk_lost.mp4" : "pk/live_pk_win.mp4");
        mPkResultOwnerAnimView.setVapAnimCompleteListener(new VapAnimListener() {
            @Override
            public void onVideoComplete() {
                animatePkResult(mPkResultOwner);
                animatePkResult(mPkResultOther);
            }
        });
    }

    private void animatePkResult(View view) {

        // The icon starts 1.8 times larger and above its place by half of (camera height minus 88
        // dp), then settles in 320 ms. With 960 px and 88 dp = 264 px, it starts at -348 px.
        int lastTransHeight = -(mPkCameraHeight - WindowUtils.dp2Px(88)) / 2;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.8f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.8f, 1f);
        ObjectAnimator transY = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, lastTransHeight, 0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY, transY);
        set.setDuration(320);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setAlpha(1);
            }
        });
        set.start();
    }

    public boolean getPkPunishResult() {
        LogUtils.d(TAG, "pk mPkPunishResult " + mPkPunishResult);
        return mPkPunishResult;
    }

    public void setPkPunishResult(boolean mPkPunishResult) {
        this.mPkPunishResult = mPkPunishResult;
    }

    /**
     * True when this room's anchor won or drew, by showPkResult; the default is true and punish
     * end sets it back to true. The erase button rule and the result clips read it.
     */
    private boolean mPkPunishResult = true;

    private void showPkResult(LivePkRoomMessage msg) {
        // From the branches: 1 means the initiator won, 2 means the receiver won, and any other
        // value is a draw. Each side is mapped to this room's owner by isInitiator.
        switch (msg.getPkResult()) {
            case 1:
                if (msg.isInitiator(mActivity.getAnchor())) {
                    mPkResultOwner.setImageResource(R.drawable.live_pk_win);
                    mPkResultOther.setImageResource(R.drawable.live_pk_lost);
                    mPkPunishResult = true;
                } else {
                    mPkResultOwner.setImageResource(R.drawable.live_pk_lost);
                    mPkResultOther.setImageResource(R.drawable.live_pk_win);
                    mPkPunishResult = false;
                }
                break;
            case 2:
                if (msg.isInitiator(mActivity.getAnchor())) {
                    mPkResultOwner.setImageResource(R.drawable.live_pk_lost);
                    mPkResultOther.setImageResource(R.drawable.live_pk_win);
                    mPkPunishResult = false;
                } else {
                    mPkResultOwner.setImageResource(R.drawable.live_pk_win);
                    mPkResultOther.setImageResource(R.drawable.live_pk_lost);
                    mPkPunishResult = true;
                }
                break;
            default:
                mPkResultOwner.setImageResource(R.drawable.live_pk_draw);
                mPkResultOther.setImageResource(R.drawable.live_pk_draw);
                mPkPunishResult = true;
                break;
        }
        mPkResultOwner.setVisibility(View.VISIBLE);
        mPkResultOther.setVisibility(View.VISIBLE);
    }

    private void doPkPunishBegin(LivePkRoomMessage msg) {
        // Erase availability resets for the new punish phase. The layout is re-inflated in case
        // this instance joined mid-PK.
        hasErase = false;
        LogUtils.d(TAG, "doPkPunishBegin");
        if (msg.isInitiator(mActivity.getAnchor())) {
            inflatePkView(msg.getInitiator(), msg.getReceiver());
        } else {
            inflatePkView(msg.getReceiver(), msg.getInitiator());
        }

        // Fog and blood are cleared, the result is shown, and status 9 is stored so pkInPunish
        // turns true and the countdown label reads punish.
        doPkRefreshFogTime(0, 0);
        doPkRefreshBloodTime(0, 0);
        showPkResult(msg);
        mActivity.mLive.pk_status = 9;
        doPkCountDown(msg.getPkLeftTime());
        animatePunishBegin();
        if (isAnchor()) {
            retryPkMicConnect(msg);
        }
        // The MVP from the message is marked in both rank lists.
        mPkOnlineUserAdapterOwner.setMvpUser(msg.getMvpUid(), msg.getMvpSource());
        mPkOnlineUserAdapterOwner.notifyDataSetChanged();
        mPkOnlineUserAdapterOther.setMvpUser(msg.getMvpUid(), msg.getMvpSource());
        mPkOnlineUserAdapterOther.notifyDataSetChanged();
        updatePropSendState();
    }

    private void animatePunishBegin() {
        playAnimView("live_pk_punish.mp4");
    }

    public void doPkPunishEnd() {
        // Ends with resizeCamera true, so a viewer's camera size is left for the stream refresh to
        // handle.
        doPkPunishEnd(true);
    }

    public void doPkPunishEnd(boolean resizeCamera) {
        LogUtils.d(TAG, "doPkPunishEnd");
        // Resets the PK flags, clears the channel for the next round, and stores status 10, which
        // is outside pkInPunish's range.
        hadInflatePkView = false;
        isInPkMode = false;
        hasErase = false;
        mPkChannel = "";
        mActivity.mLive.pk_status = 10;
        // The video surfaces are removed from both containers and the remote view reference is
        // dropped.
        if (mPkSurfaceContainerOwner != null) {
            mPkSurfaceContainerOwner.removeAllViews();
        }
        if (mPkSurfaceContainerOther != null) {
            mPkSurfaceContainerOther.removeAllViews();
        }
        mPkVideoViewOther = null;

        stopPkAnim();

        if (mPkView != null) {
            mPkView.setVisibility(View.GONE);
        }
        // Restores the room widgets that inflatePkView hid and shows the normal background again.
        mActivity.ivBackground.setVisibility(View.VISIBLE);
        mActivity.onAutoAdjustChatRoomHeight();
        mActivity.mLiveActivityPresenter.resetPkActivityPosition();
        mActivity.dynamicAdjustContain.setVisibility(View.VISIBLE);
        mActivity.mDecorPresenter.setVisibility(View.VISIBLE);
        mActivity.mLiveWidgetPresenter.setLiveWidgetVisibility(View.VISIBLE);

        mActivity.btnClose.setVisibility(View.VISIBLE);
        if (mPkSurfaceContainer != null) {
            mPkSurfaceContainer.setVisibility(View.GONE);
        }
        // The anchor always restores the full camera, closes the PK mic link and refreshes the live
        // (its push restarts). A viewer restores the size only when resizeCamera is false.
        if (isAnchor()) {
            resizeNormalCameraViewSize();
            closeMicConnect();
            mActivity.toRefreshLive();
        } else if (!resizeCamera) {
            resizeNormalCameraViewSize();
        }
    }

    public void resizeNormalCameraViewSize() {
        resizeCameraViewSize(0);

    }

    public void resizeCameraViewSize(int topMargin) {
        int width;
        // A positive topMargin means the PK layout. The anchor, or a client using the alternative
        // stream media service, then gets half the screen width, and the height becomes
        // mPkCameraHeight instead of the full screen height. For example, 1080 px with top 200
        // gives 540 wide at top 200; a top of 0 gives the full screen.
        if (topMargin > 0 && (isAnchor() || OneVsOneHelper.isUsingTRTCStreamMediaService())) {//有top_bar时，宽度减半
            width = WindowUtils.getScreenWidth() / 2;
        } else {
            width = WindowUtils.getScreenWidth();
        }
        int height = topMargin > 0 ? mPkCameraHeight : WindowUtils.getScreenExactHeight();
        mActivity.onUpdateCameraViewLayoutParams(width, height,
                Gravity.TOP, topMargin);
    }

    private void animPkFirstGift(LivePkEffectMessage msg) {
        // The owner's clip plays when the effect's room id is this room's owner room; otherwise
        // the opponent's clip plays.
        animPkGiftUser(msg, mPkAnchorOwner != null && msg.getRoomId() == mPkAnchorOwner.room_id ? "live_pk_first_gift_owner.mp4" : "live_pk_first_gift_other.mp4");
    }

    private void animPkMVP(LivePkEffectMessage msg) {
        animPkGiftUser(msg, "live_pk_mvp.mp4");
    }

    private void animPkGiftUser(LivePkEffectMessage message, String animName) {
        // Plays nothing outside PK mode or while the activity is below STARTED. Clip names are
        // looked up under the pk/ asset prefix.
        if (mAnimView != null && isInPkMode) {
            if (!mActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                return;
            }
            if (message == null) {
                message = new LivePkEffectMessage();
            }
            message.animRes = "pk/" + animName;
            mAnimView.startPlay(message);
        }
    }

    private void retryPkMicConnect(LivePkRoomMessage info) {
        // Runs only while no channel is known, so it cannot start a second connection after accept
        // already set one.
        if (TextUtils.isEmpty(mPkChannel)) {
            mPkChannel = info.getChannel();
            LogUtils.d(TAG, "retryPkMicConnect with message channel:" + mPkChannel + ", owner:" + mPkAnchorOwner + ", other:" + mPkAnchorOther);
            //双方主播信息都存在时才连接
            if (null != mPkAnchorOwner && null != mPkAnchorOther) {
                mLivePushActivity.stopPush(false);
                mLivePushActivity.showConnecting();
                doPkMicConnect();
            }
        }
    }

    public void retryPkMicConnect() {
        LogUtils.d(TAG, "retryPkMicConnect channel:" + mPkChannel + ", owner:" + mPkAnchorOwner + ", other:" + mPkAnchorOther);
        // Needs a known channel and both anchors. The existing PK mic stream is closed before
        // reconnecting.
        if (TextUtils.isEmpty(mPkChannel)) return;
        if (null == mPkAnchorOwner || null == mPkAnchorOther) return;

        getStreamMediaMicPresenter().closeMicConnect();//重试前断开PK连麦流

        mLivePushActivity.stopPush(false);
        mLivePushActivity.showConnecting();
        doPkMicConnect();
    }

    private void doPkMicConnect() {

        // Callers make sure both anchors are set. The opponent's mic id goes before the owner's in
        // the open call.
        QbStatService.onEvent("doPkMicConnect", mPkChannel, mPkAnchorOwner.AnchorId, mPkAnchorOther.AnchorId);

        LogUtils.d(TAG, "doPkMicConnect channel:" + mPkChannel + ", ownerUid:" + mPkAnchorOwner + ", otherUid:" + mPkAnchorOther);
        initMicConnect();
        getStreamMediaMicPresenter().openMicConnect(1000, mPkChannel, String.valueOf(mPkAnchorOther.mic_id),
                String.valueOf(mPkAnchorOwner.mic_id));
    }


    /**
     * 设置对方的远程流
     */
    public void setupRemoteVideo(View surfaceView) {
        LogUtils.d(TAG, "addRemoteVideo other:" + mPkAnchorOther);

        // The reference is kept even if the container is missing; doPkPunishEnd sets it to null.
        mPkVideoViewOther = surfaceView;
        if (mPkSurfaceContainerOther != null && surfaceView != null) {
            mPkSurfaceContainerOther.addView(surfaceView);
        }
    }


    /**
     * 刷新PK双方主播的关注按钮状态
     *
     * @param user 被关注的用户
     */
    public void refreshAnchorFollowStatus(User user) {
        // Matches by origin id and source. The owner is checked first, so only one button hides
        // per call.
        if (mPkFollowOwner != null && mPkAnchorOwner != null && user.getOriginId() == mPkAnchorOwner.AnchorId && user.getOrigin() == mPkAnchorOwner.AnchorSource) {
            mPkFollowOwner.setVisibility(View.GONE);
        } else if (mPkFollowOther != null && mPkAnchorOther != null && user.getOriginId() == mPkAnchorOther.AnchorId && user.getOrigin() == mPkAnchorOther.AnchorSource) {
            mPkFollowOther.setVisibility(View.GONE);
        }
    }

    /**
     * Source-only string constants; mPkMatchType carries them as statistics labels.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PkMatchType {
        String random = "随机匹配";
        String select = "选择匹配";
    }

    /**
     * 更新贵族团人数
     *
     * @param nobleNum 贵族团人数
     */

    public void updateNobleCount(String nobleNum) {
        // No-op until the PK layout has been inflated.
        if (tvNobleCountPk != null) {
            tvNobleCountPk.setText(nobleNum);
        }
    }

    private PkInviteDialog mPkInviteDialog;
    /**
     * Set to null whenever it is dismissed through dismissPKListDialog, so a null check means no
     * list dialog.
     */
    private PkListDialog mPkListDialog;
    private PkMatchMissDialog mMatchMissDialog;
    /**
     * Comes from onPKTimeInit and is passed to the reject dialog.
     */
    private boolean showRandomMatch;

    private void showRejectDialog() {
        // Read before dismissPkWaitingDialog, which may clear mPkStatusWaitingAnchor when only the
        // status bar was showing.
        PkAnchor anchor = mPkStatusWaitingAnchor;
        dismissPkWaitingDialog();
        if (anchor != null) {
            PkRejectDialog pkRejectDialog = new PkRejectDialog(mActivity, anchor, this, showRandomMatch);
            pkRejectDialog.show();
        }
    }

    @Override
    public void showPkListDialog(long secondUntilFinished) {
        // Any earlier list dialog is replaced by a new one that starts from the given seconds.
        hidePkStatusLayout();

        dismissPKListDialog();
        mPkListDialog = new PkListDialog(mActivity, secondUntilFinished, this);
        mPkListDialog.show();
    }

    @Override
    public void showPkMatching() {
        // The matching indicator appears only while random matching is active.
        if (!isInRandomPk()) {
            return;
        }

        showPKStatusView(R.string.live_pk_matching, null);
    }

    public void showPKStatusView(int statusId, PkAnchor anchor) {
        // A null anchor means a click on the bar later reopens the list dialog instead of the
        // waiting dialog.
        mPkStatusWaitingAnchor = anchor;
        // Loading frames are read from assets once and then looped.
        if (!mPkStatusLoading.hasFrames()) {
            mPkStatusLoading.setFramesInAssets("pk_loading");
        }
        mPkStatusLoading.loop(true);
        mPkStatusLoading.start();
        mPkStatusLayout.setVisibility(View.VISIBLE);
        mPkStatusText.setText(statusId);
    }

    private CountDownTimer mPkStatusCountDownTimer;
    private long mSecondUntilFinished;

    @Override
    public void showPkWaiting(long secondUntilFinished, PkAnchor anchor) {
        // Collapses the waiting dialog into the status bar. mSecondUntilFinished tracks the time
        // left, every 500 ms, so a click can reopen the dialog with the right countdown; when time
        // runs out the bar only hides.
        dismissPkWaitingDialog();
        showPKStatusView(R.string.live_pk_waiting, anchor);
        mSecondUntilFinished = secondUntilFinished;
        cancelPkStatusCountDownTimer();
        mPkStatusCountDownTimer = new CountDownTimer(secondUntilFinished * 1000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSecondUntilFinished = millisUntilFinished / 1000;
            }

            @Override
            public void onFinish() {
                mPkStatusLayout.setVisibility(View.GONE);
            }
        };
        mPkStatusCountDownTimer.start();
    }


    private void clickPkStatusLayout() {
        hidePkStatusLayout();
        // A remembered anchor reopens its waiting dialog with the remaining seconds; otherwise the
        // list dialog opens with mSecondUntilFinished, which startCountDown also updates during
        // random matching.
        if (mPkStatusWaitingAnchor != null) {
            mPkWaitingDialog = new PkWaitingDialog(mActivity, mPkStatusWaitingAnchor, mSecondUntilFinished, this);
            mPkWaitingDialog.show();
        } else {
            showPkListDialog(mSecondUntilFinished);
        }
    }

    private void hidePkStatusLayout() {
        // The null check covers the viewer side, where the status views were never looked up.
        if (mPkStatusLayout != null) {
            mPkStatusLoading.stop();
            mPkStatusLayout.setVisibility(View.GONE);
        }
    }

    private void cancelPkStatusCountDownTimer() {
        if (mPkStatusCountDownTimer != null) {
            mPkStatusCountDownTimer.cancel();
            mPkStatusCountDownTimer = null;
        }
    }

    private void hidePkMatching(boolean dismiss) {
        // The pending toast and terminate tasks are cancelled and the list dialog's match state is
        // reset; dismiss decides whether the dialog closes too.
        removeDelayed(toastTask);
        removeDelayed(terminateTask);

        if (mPkListDialog != null) {
            mPkListDialog.cancelMatch();//状态可以完全重置
            if (dismiss) {
                dismissPKListDialog();
            }
        }
        hidePkStatusLayout();
    }

    public boolean isInPkMode() {
        return isInPkMode;
    }

    private void stopPkAnim() {

        // Stops both timers and the loading, effect and prop animations; used when the PK ends and
        // when the activity detaches.
        cancelPkStatusCountDownTimer();

        if (mPkCountDownTimer != null) {
            mPkCountDownTimer.cancel();
            mPkCountDownTimer = null;
        }
        if (mPkStatusLoading != null) {
            mPkStatusLoading.release();
        }
        if (mAnimView != null) {
            mAnimView.stopPlay();
        }
        if (mViewOwnerBlood != null) {
            mViewOwnerBlood.releaseResource();
        }
        if (mViewOwnerFog != null) {
            mViewOwnerFog.releaseResource();
        }
        if (mViewOtherBlood != null) {
            mViewOtherBlood.releaseResource();
        }
        if (mViewOtherFog != null) {
            mViewOtherFog.releaseResource();
        }
    }

    @Override
    public void detachActivity() {
        super.detachActivity();

        // The true argument closes the list dialog too, and the dialogs are closed before PK mode
        // is left.
        cancelRandomPK(true);

        dismissPkInviteDialog();
        dismissPkWaitingDialog();

        isInPkMode = false;
        stopPkAnim();
        if (mPkGlobalGiftView != null) {
            mPkGlobalGiftView.releaseResource();
        }

        // The fog overlay's first child is released only if it is a PkFogView.
        if (mPkFogView != null && mPkFogView.getChildAt(0) instanceof PkFogView) {
            ((PkFogView) mPkFogView.getChildAt(0)).releaseResource();
        }
        if (mPkView != null) {
            mPkView.removeAllViews();
        }
        if (mAnimView != null) {
            mAnimView.releaseResource();
        }
    }


    public PkAnchor getPkAnchorOther() {
        // Null outside PK mode, so the id, mic id and room getters below return 0 then.
        return isInPkMode() ? mPkAnchorOther : null;
    }

    public long getPkAnchorOtherId() {
        PkAnchor pkAnchorOther = getPkAnchorOther();
        return pkAnchorOther != null ? pkAnchorOther.AnchorId : 0;
    }

    public int getPkAnchorOtherMicId() {
        PkAnchor pkAnchorOther = getPkAnchorOther();
        return pkAnchorOther != null ? pkAnchorOther.mic_id : 0;
    }

    /**
     * Unlike the opponent getters, this does not depend on isInPkMode; it returns 0 only when no
     * owner was ever set.
     */
    public long getPKOwnerId() {
        return mPkAnchorOwner != null ? mPkAnchorOwner.AnchorId : 0;
    }


    /**
     * Returns the opponent's room id, not this room's.
     */
    public long getRoomId() {
        PkAnchor pkAnchorOther = getPkAnchorOther();
        return pkAnchorOther != null ? pkAnchorOther.room_id : 0;
    }

    public int getPkHeight() {
        return mPkCameraHeight;
    }

    /**
     * True when a close was requested or received during the PK; statPkEnd reports it and then
     * clears it, as does statPkStart.
     */
    private boolean isOpQuit = false;

    private void showMissMatch(String msg) {
        // One miss dialog is created lazily and reused; its text is updated even while it is
        // showing.
        if (mMatchMissDialog == null) {
            mMatchMissDialog = new PkMatchMissDialog(mActivity, this);
        }
        mMatchMissDialog.setTips(msg);
        if (!mMatchMissDialog.isShowing()) {
            mMatchMissDialog.show();
        }
    }

    private boolean isMeInPk() {
        // True when the logged-in user is either PK anchor; it reads as the negation of "neither
        // anchor is me".
        return !((mPkAnchorOther == null || !mPkAnchorOther.convertToUser().isMe())
                && (mPkAnchorOwner == null || !mPkAnchorOwner.convertToUser().isMe()));
    }

    /**
     * 是否在随机PK 匹配中
     */
    public boolean isInRandomPk() {
        // True as soon as a random match is requested, and still true while a match-step message
        // is stored.
        return mRandomPkMessage != null || beginRandomMatch;
    }

    private void startCountDown(long timeOut) {
        cancelRandomCountDown();
        mCountDownTimer = new CountDownTimer(timeOut * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks every second. The dialog shows the window value, then it is decremented:
                // starting at 30, the 31st tick finds 0, resets to 30 and advances to the next
                // anchor step, so each step lasts 30 s. mSecondUntilFinished is updated for status
                // bar clicks.
                if (randomPkShowCountDown == 0) {
                    randomPkShowCountDown = 30;
                    if (mRandomPkMessage != null) {
                        mRandomPkMessage.increaseAnchorSeq();
                    }
                }

                mSecondUntilFinished = millisUntilFinished / 1000;
                updateDialogCountDown(mRandomPkMessage);

                randomPkShowCountDown--;
            }

            @Override
            public void onFinish() {
            }
        };
        mCountDownTimer.start();
    }

    private void cancelRandomCountDown() {
        // The timer is set to null after cancelling so that a later cancel does nothing.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * elapsedRealtime at PK start; 0 means no PK is being timed and statPkEnd skips its report.
     */
    private long startPKStatMills = 0L;

    private void startPKTimeMillisStat() {
        startPKStatMills = SystemClock.elapsedRealtime();
    }

    private void statPkStart(LivePkRoomMessage msg) {
        //只统计PK参与双方
        if (msg.isInitiator(mActivity.getCurrentUser()) || msg.isReceiver(mActivity.getCurrentUser())) {

            LiveStat.PK.statPkStartClick(mPkMatchType, msg.getRoundId());

            startPKTimeMillisStat();

            isOpQuit = false;
        }
    }

    private void statPkEnd(LivePkRoomMessage msg) {
        if (!msg.isInitiator(mActivity.getCurrentUser()) && !msg.isReceiver(mActivity.getCurrentUser())) {
            return;
        }

        // Skipped unless this instance timed the start. Durations are whole seconds, and anything
        // under one second is dropped: 125400 ms reports 125.
        if (startPKStatMills <= 0) {
            return;
        }

        long pkDuration = SystemClock.elapsedRealtime() - startPKStatMills;
        pkDuration = pkDuration / 1000;
        if (pkDuration <= 0) {
            return;
        }

        int pkCoupon = msg.getPkCoupon(mActivity.getAnchor());
        boolean pkWin = msg.isPkWin(mActivity.getAnchor());
        LiveStat.PK.statPkEndEClick(mPkMatchType, msg.getRoundId(), pkWin, pkCoupon, pkDuration, isOpQuit);

        // After reporting, the quit flag, match type and start time go back to their defaults for
        // the next PK.
        isOpQuit = false;
        mPkMatchType = PkMatchType.select;
        startPKStatMills = 0;
    }


    private void statPkCreateClick(String type) {
        // Recorded so that the start and end statistics use the same creation type.
        mPkMatchType = type;
        LiveStat.PK.statPkCreateClick(type);
    }

    /**
     * Runs after randMatchWait seconds of random matching; hidePkMatching and repeated requests
     * remove it.
     */
    private final Runnable toastTask = () -> ToastUtils.showShort(R.string.pk_no_match);
    /**
     * After randMatchTimeout seconds, random matching is cancelled, the list dialog closes and the
     * miss dialog appears.
     */
    private final Runnable terminateTask = () -> {
        LogUtils.d(TAG, "因为超时终止PK");
        cancelRandomPK(true);
        showMissMatch(getString(R.string.live_pk_match_miss));
    };
}
