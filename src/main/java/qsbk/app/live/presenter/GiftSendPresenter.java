/*
 * Wires the live room's gift box, the combo send button and the add-ten button to the activity,
 * and turns gift choices into gift messages that the activity sends. Tapping a gift in the box
 * sets mCurrentGift. The recipient from the last box send is kept in mUser, and combo presses,
 * doSendGift and the count menu reuse these two fields. While the combo button is held, each
 * repeat of its wave animation resends the gift, and when the wave ends both buttons animate out.
 * The class also places a banner above the box, loads special gifts with retry, builds the
 * send-count menu, and runs a two-step newbie guide that highlights a gift and then the send
 * button.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnHighlightDrewListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.GiftBanner;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.GiftSendCount;
import qsbk.app.core.model.IUser;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftSendCountAdapter;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveGiftMsg;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.noble.NobleActivity;
import qsbk.app.live.utils.GuideHelper;
import qsbk.app.live.utils.GuideManager;
import qsbk.app.live.widget.doodle.GiftDoodleDrawView;
import qsbk.app.live.widget.game.GameView;
import qsbk.app.live.widget.game.mining.MiningGameView;
import qsbk.app.live.widget.gift.AudioRoomGiftBox;
import qsbk.app.live.widget.gift.GiftBox;
import qsbk.app.live.widget.gift.LiveGiftBox;
import qsbk.app.live.widget.gift.SendContinueButton;

/**
 * Receives gift box callbacks and clicks on the two send buttons. mActivity, findViewById and
 * postDelayed come from the parent presenter.
 */
public class GiftSendPresenter extends LivePresenter implements GiftBox.GiftBoxListener, View.OnClickListener {
    private static final String TAG = "GiftSendPresenter";

    private GiftBox mGiftBox;
    private ImageView mAddTenGift;

    /**
     * The gift most recently chosen or passed in. Combo sends, doSendGift, the banner lookup and
     * the count menu all read it, and it is set to null when a jump gift is tapped.
     */
    private GiftData mCurrentGift;
    /**
     * The recipient stored by the last sendGift call with fromBox true. sendGift(long) reuses it
     * for each combo repeat.
     */
    private IUser mUser;

    private FrameLayout mSendContinueFL;
    private FrameLayout mSendContinueContainer;
    private SendContinueButton mSendContinueBtn;
    private ImageView mLongPressTips;
    private SimpleDraweeView mSendContinueGift;
    /**
     * Set to true after a combo or add-ten click and cleared only when the hide animation ends;
     * isContinueSend reports it.
     */
    private boolean mSendContinue;
    /**
     * Time of the last ripple in milliseconds, used to drop ripples that come less than 100 ms
     * apart.
     */
    private long mLastShowRippleTime = 0;

    /**
     * Created lazily by showGiftBoxBanner. hideChooseGift removes it and sets it back to null, so
     * the banner is rebuilt each time the box opens.
     */
    private SimpleDraweeView mGiftBoxBanner;

    private GiftDoodleDrawView mGiftDoodleDrawView;
    /**
     * Number of gifts each wave repeat sends: 10 when the press started on the add-ten button,
     * otherwise 1.
     */
    private int mSendCount = 1;

    public GiftSendPresenter(FragmentActivity activity) {
        super(activity);

        mGiftBox = findViewById(R.id.gift_box);
        // The activity holds the same box instance, so both objects act on one view.
        mActivity.mGiftBox = mGiftBox;
        mGiftBox.setGiftBoxListener(this);
        mGiftDoodleDrawView = findViewById(R.id.gift_doodle_draw);
        mLongPressTips = findViewById(R.id.iv_long_press_tips);

        // Shared by both send buttons. It records which button was pressed and forwards press and
        // release to the combo button. Returning false leaves the event unconsumed, so the click
        // listeners registered below still receive their clicks.
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Example: pressing the add-ten button sets 10, so every wave repeat while
                        // it is held sends 10 gifts.
                        mSendCount = v == mAddTenGift ? 10 : 1;
                        mSendContinueBtn.onPressDown();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mSendContinueBtn.onPressUp();
                        break;
                }
                return false;
            }
        };
        mAddTenGift = findViewById(R.id.btn_add_ten);
        mAddTenGift.setOnTouchListener(listener);
        mAddTenGift.setOnClickListener(this);

        mSendContinueFL = findViewById(R.id.fl_send_continue);
        mSendContinueContainer = findViewById(R.id.send_continue_container);
        mSendContinueBtn = findViewById(R.id.btn_send_continue);
        mSendContinueBtn.setOnTouchListener(listener);
        mSendContinueBtn.setOnClickListener(this);
        // Each repeat of the wave sends mSendCount gifts through the combo path, and the end of
        // the wave runs the hide animation.
        mSendContinueBtn.setOnWaveAnimListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideSendContinueBtn();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                sendGift(mSendCount);
            }
        });

        mSendContinueGift = findViewById(R.id.iv_send_continue_gift);
    }

    /**
     * Called by the box when a gift item is tapped. Jump gifts open a dialog, page or game instead
     * of being selected. Any other gift becomes current, refreshes the banner, and either opens
     * the doodle canvas or sets the combo button image.
     */
    @Override
    public void onGiftItemClick(GiftData gift) {
        // 点击礼物后隐藏连送按钮
        mSendContinueFL.setVisibility(View.GONE);
        // Reports the visibility change to the analytics SDK; the same pairing follows each
        // setVisibility call below.
        VdsAgent.onSetViewVisibility(mSendContinueFL, View.GONE);
        // Closes any count menu left open from the previous gift.
        mActivity.hidePopupListView();

        if (gift.isClickJumpGift()) {
            mCurrentGift = null;
            handleClickJumpGift(gift);
        } else {
            // 选择新礼物时重置礼物计数
            if (mCurrentGift != gift && gift.selected) {
                ((LiveGiftBox)mGiftBox).onUpdateSendCount("1");
            }

            mCurrentGift = gift;
            showGiftBoxBanner();

            // The canvas opens only for a selected doodle gift whose ConfigInfoUtil count for this
            // gift id is 0. Every other case clears any doodle along with its history and shows
            // the gift's image on the combo button.
            if (gift.isDoodleGift() && gift.selected && mGiftDoodleDrawView != null && ConfigInfoUtil.instance().getGiftCountById(gift.gd) == 0) {
                mGiftDoodleDrawView.setGift(gift);
                setGiftDoodleDrawViewVisible(true);
            } else {
                clearGiftDoodle(true);
                mSendContinueGift.setImageURI(mCurrentGift.ig);
            }
        }
    }

    /**
     * Routes a jump gift by type, checked in this order: red envelope dialog, full-screen web
     * page, normal web page, lottery, mining, crystal. A type that matches none of these does
     * nothing, but the box is still unchecked and closed after the chain.
     */
    public void handleClickJumpGift(GiftData gift) {
        if (gift.isRedEnvelope()) {
            mActivity.showSendRedEnvelopesDialog();
        } else if (gift.isWebTransparent()) {
            FullScreenWebActivity.launch(getActivity(), getWebUrl(gift.getWebUrl()));
        } else if (gift.isWebNormal()) {
            WebActivity.launch(getActivity(), getWebUrl(gift.getWebUrl()));
        } else if (gift.isLottery()) {
            mActivity.doGameOption(GameView.GAME_LOTTERY, "礼品触发");
        } else if (gift.isMiningGold() || gift.isMiningSilver()) {
            // Sets the static box id to gold or silver before starting the mining game.
            MiningGameView.mChangeBoxId = (gift.isMiningGold() ? MiningGameView.CLICK_GOLD : MiningGameView.CLICK_SILVER);
            mActivity.doGameOption(GameView.GAME_MINING, "礼品触发");
        } else if (gift.isCrystal()) {
            mActivity.doGameOption(GameView.GAME_CRYSTAL, "礼品触发");
        }

        mGiftBox.clearGiftCheck();
        hideChooseGift();
    }

    public boolean isDoodleGiftDrawing() {
        return mGiftDoodleDrawView != null && mGiftDoodleDrawView.getVisibility() == View.VISIBLE;
    }

    /**
     * Resets the hint to the drawing prompt on every call, whether the canvas is shown or hidden;
     * hideChooseGift changes it to the empty hint.
     */
    public void setGiftDoodleDrawViewVisible(boolean visible) {
        if (mGiftDoodleDrawView != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            mGiftDoodleDrawView.setVisibility(visibility);
            VdsAgent.onSetViewVisibility(mGiftDoodleDrawView, visibility);
            mGiftDoodleDrawView.setDrawHint(R.string.live_gift_doodle_hint);
        }
    }

    /**
     * Appends live-source parameters that name the anchor's origin and id. For example, "page?x=1"
     * becomes "page?x=1&f=live&mc_source=...&mc_uid=...", while "page" gets "?" before the same
     * parameters. An empty url or a missing anchor returns the input unchanged.
     */
    public String getWebUrl(String webUrl) {
        User anchor = mActivity.getAnchor();
        if (!TextUtils.isEmpty(webUrl) && anchor != null) {
            if (webUrl.contains("?")) {
                webUrl += "&";
            } else {
                webUrl += "?";
            }
            return webUrl + "f=live&mc_source=" + anchor.getOrigin() + "&mc_uid=" + anchor.getOriginId();
        }

        return webUrl;
    }

    @Override
    public void toPayActivity() {
        mActivity.toPayActivity();
    }

    /**
     * A non-negative categoryId opens a LiveGiftBox on that category; a negative id or another box
     * type uses the plain show. The navigation bar is then made opaque, the combo area is moved to
     * bottom margin 0, and follow tips are suppressed. The banner is posted to run after the show
     * call because showGiftBoxBanner reads the box's screen position. Finally the choose-gift
     * guide is scheduled.
     */
    public void showChooseGift(long categoryId) {
        if (categoryId >= 0 && mGiftBox instanceof LiveGiftBox) {
            ((LiveGiftBox)mGiftBox).show(categoryId);
        } else {
            mGiftBox.show();
        }
        WindowUtils.setNonTransparentNavigationBar(mActivity);
        setSendContinueBottom(0);
        mActivity.mShowBottomFollowTipsDialog = false;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showGiftBoxBanner();
            }
        });

        // 引导进行礼物选择相关操作
        postGuideChooseGift(categoryId);
    }

    /**
     * Picks a banner in three tiers, trying each one only if the previous gave null or an empty
     * url: the selected current gift's banner, then a first-charge banner that opens the pay page,
     * then the box banner. When no tier gives a url, an existing banner view is hidden.
     */
    private void showGiftBoxBanner() {
        //特殊app
        if (AppUtils.getInstance().isSpecialApp()) return;

        GiftBanner banner = null;

        // 优先查找礼物对应的banner广告
        if (mCurrentGift != null && mCurrentGift.selected) {
            banner = ConfigInfoUtil.instance().getGiftBanner(mCurrentGift.getId());
        }

        // 其次查找首次充值对应的广告
        if (banner == null || TextUtils.isEmpty(banner.url)) {
            final String firstChargeBanner = ConfigInfoUtil.instance().getFirstChargeBanner();
            if (!TextUtils.isEmpty(firstChargeBanner)) {
                banner = new GiftBanner();
                // Type 4 sends the click to toPayActivity in the switch below.
                banner.redirect_type = 4;
                banner.url = firstChargeBanner;
            }
        }

        // 最后才查找礼物箱配置的banner广告
        if (banner == null || TextUtils.isEmpty(banner.url)) {
            banner = ConfigInfoUtil.instance().getGiftBoxBanner();
        }

        if (banner != null && !TextUtils.isEmpty(banner.url)) {
            if (mGiftBoxBanner == null) {
                // The banner is 100dp tall and its top sits 90dp above the box's top on screen, so
                // it overlaps the box by 10dp. Example at density 3 with the box top at 1000px:
                // topMargin = 1000 - 270 = 730 and height is 300, so the banner bottom is at
                // 1030px. Inserting it at the box's child index places it before the box, so the
                // box draws over it.
                int[] location = new int[2];
                mGiftBox.getLocationOnScreen(location);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, WindowUtils.dp2Px(100));
                params.topMargin = location[1] - WindowUtils.dp2Px(90);
                mGiftBoxBanner = new SimpleDraweeView(mActivity);
                mGiftBoxBanner.setLayoutParams(params);
                mActivity.flLayoutContent.addView(mGiftBoxBanner, mActivity.flLayoutContent.indexOfChild(mGiftBox));
            }

            // 显示banner
            mGiftBoxBanner.setVisibility(View.VISIBLE);
            mGiftBoxBanner.setImageURI(banner.url);

            // Copied into a final local so the listener keeps this banner. A later call replaces
            // the listener with one for the new banner.
            final GiftBanner giftBanner = banner;
            mGiftBoxBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    VdsAgent.onClick(this, v);
                    // Type 1 opens a normal web page, 2 a full-screen web page, 3 the noble page
                    // for the anchor, and 4 the pay page. Other values do nothing.
                    switch (giftBanner.redirect_type) {
                        case 1:
                            WebActivity.launch(mActivity, getWebUrl(giftBanner.redirect_url));
                            break;
                        case 2:
                            FullScreenWebActivity.launch(mActivity, getWebUrl(giftBanner.redirect_url));
                            break;
                        case 3:
                            NobleActivity.launch(getActivity(), mActivity.getAnchor());
                            break;
                        case 4:
                            toPayActivity();
                            break;
                    }
                }
            });
        } else if (mGiftBoxBanner != null) {
            // 隐藏banner
            mGiftBoxBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the box and undoes what showChooseGift set: restores the navigation bar, allows
     * follow tips again, and removes the banner so the next show builds it at the box's current
     * position. It also sets the doodle hint to the empty text and shows the game content.
     */
    public void hideChooseGift() {
        mGiftBox.hide();
        mActivity.setTransparentNavigationBarIfNeed();
        mActivity.mShowBottomFollowTipsDialog = true;

        // 移除礼物Banner广告
        if (mGiftBoxBanner != null) {
            mActivity.flLayoutContent.removeView(mGiftBoxBanner);
            mGiftBoxBanner = null;
        }

        if (mGiftDoodleDrawView != null) {
            mGiftDoodleDrawView.setDrawHint(R.string.live_gift_doodle_empty);
        }
        mActivity.mGamePresenter.showGameContent();
    }

    /**
     * Both send buttons show the combo area and send at once. Add-ten also starts the wave and
     * sends 10, while the combo button sends 1. The ripple is skipped when the activity reports
     * message overload or a low-end device.
     */
    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.btn_send_continue || view.getId() == R.id.btn_add_ten) {
            showSendContinueBtn();
            boolean isAddTen = view.getId() == R.id.btn_add_ten;
            if (isAddTen) {
                mSendContinueBtn.startWave();
                sendGift(10);
            } else {
                sendGift(1);
            }
            if (!mActivity.isMessageOverloadOrLowDevice()) {
                showRippleAnimation(isAddTen);
            }
            mSendContinue = true;
        }
    }

    public boolean isContinueSend() {
        return mSendContinue;
    }

    /**
     * Clears the canvas only while it is visible, passing clearHistory through, and then always
     * hides it.
     */
    public void clearGiftDoodle(boolean clearHistory) {
        if (mGiftDoodleDrawView != null && mGiftDoodleDrawView.getVisibility() == View.VISIBLE) {
            mGiftDoodleDrawView.clear(clearHistory);
        }
        setGiftDoodleDrawViewVisible(false);
    }

    /**
     * Returns early if the button is already visible or if every seat is selected in the audio
     * room. Otherwise the button scales from 0 to 1 over 300ms. At the same time it moves from
     * 64dp below to 5dp above, then to 5dp below, then settles at 0, taking 300 + 30 + 20 = 350ms.
     * The long-press tip is hidden.
     */
    public void showAddTenButton() {
        if (mAddTenGift.getVisibility() == View.VISIBLE) {
            return; // 10连送按钮已显示
        }

        // 连麦房全选不显示加十按钮
        if (mGiftBox instanceof AudioRoomGiftBox && ((AudioRoomGiftBox)mGiftBox).isGiftAllSelected()) {
            return;
        }

        // 显示加十按钮并带动画
        ObjectAnimator x = ObjectAnimator.ofFloat(mAddTenGift, View.SCALE_X, 0, 1);
        ObjectAnimator y = ObjectAnimator.ofFloat(mAddTenGift, View.SCALE_Y, 0, 1);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        set.playTogether(x, y);

        ObjectAnimator ty = ObjectAnimator.ofFloat(mAddTenGift, View.TRANSLATION_Y, WindowUtils.dp2Px(64), -WindowUtils.dp2Px(5));
        ObjectAnimator ty2 = ObjectAnimator.ofFloat(mAddTenGift, View.TRANSLATION_Y, -WindowUtils.dp2Px(5), WindowUtils.dp2Px(5));
        ObjectAnimator ty3 = ObjectAnimator.ofFloat(mAddTenGift, View.TRANSLATION_Y, WindowUtils.dp2Px(5), 0);
        ty.setDuration(300);
        ty2.setDuration(30);
        ty3.setDuration(20);
        AnimatorSet set2 = new AnimatorSet();
        set2.playSequentially(ty, ty2, ty3);

        mAddTenGift.setVisibility(View.VISIBLE);
        mLongPressTips.setVisibility(View.GONE);

        AnimatorSet set3 = new AnimatorSet();
        set3.playTogether(set, set2);
        set3.start();
    }

    /**
     * Combo path. It reuses mCurrentGift and mUser with an explicit count, so the box's count
     * selector is neither read nor reset.
     */
    public void sendGift(long giftCount) {
        sendGift(mCurrentGift, mUser, giftCount);
    }

    /**
     * Makes the gift current for later combo presses. The count of -1 tells the full overload to
     * take the count from the box.
     */
    public void sendGift(GiftData giftData, IUser user) {
        mCurrentGift = giftData;
        mSendContinueGift.setImageURI(mCurrentGift.ig);
        sendGift(giftData, user, -1);
    }

    /**
     * Passes fromBox false, so mUser keeps its previous value; the count still comes from the box.
     */
    public void sendGiftOutOfBox(GiftData giftData, IUser user) {
        sendGift(giftData, user, -1, false);
    }

    public void sendGift(GiftData giftData, IUser user, long sendCount) {
        sendGift(giftData, user, sendCount, true);
    }

    /**
     * With fromBox true the user is stored before the null check, so a null user from the box also
     * sets mUser to null. Example: with a box count of 5 and sendCount -1, the message carries 5,
     * m.a is 1, and the box count resets to "1". A combo sendGift(1) gives m.a 0 and no reset.
     */
    public void sendGift(GiftData giftData, IUser user, long sendCount, boolean fromBox) {
        if (fromBox) {
            mUser = user;
        }

        if (user == null || giftData == null) {
            return;
        }

        // -1 is the marker meaning "read the count from the box"; any other value is sent as
        // given.
        final boolean needUpdateSendCount = sendCount == -1;
        boolean isGiftAllToSend = false;
        if (needUpdateSendCount) {
            sendCount = ((LiveGiftBox)mGiftBox).getSendCount();
        }

        long sendId = UserInfoProviderHelper.getUserId();
        LiveGiftMsg giftMsg = null;
        // 连麦房全选
        if (mGiftBox instanceof AudioRoomGiftBox) {
            isGiftAllToSend = ((AudioRoomGiftBox)mGiftBox).isGiftAllSelected();
            if (isGiftAllToSend) {
                giftMsg = LiveMessage.createGiftSendAllMessage(sendId, giftData.getId(), giftData.isSendInCrystal);
                hideChooseGift();
            } else {
                user = ((AudioRoomGiftBox)mGiftBox).getAttachUser();
            }
        }

        if (giftMsg == null) {
            giftMsg = LiveMessage.createGiftMessage(sendId, giftData.getId(), user.getOrigin(),
                    user.getOriginId(), sendCount, getUsingDiamond(), giftData.isSendInCrystal);
        }

        // Flag is 1 only when the count came from the box and is greater than 1.
        giftMsg.m.a = needUpdateSendCount && sendCount > 1 ? 1 : 0;
        mActivity.sendLiveMessageAndRefreshUI(giftMsg);

        // 礼物箱一次发送多个后，发送数量重置为1
        if (needUpdateSendCount && sendCount > 1) {
            ((LiveGiftBox)mGiftBox).onUpdateSendCount("1");
        }
    }

    /**
     * The box's send action. It runs only for a selected current gift and hands that gift to the
     * activity to send. A magic box also closes the box, and the doodle is cleared with
     * clearHistory false.
     */
    @Override
    public void doSendGift() {
        if (mCurrentGift != null && mCurrentGift.selected) {
            mActivity.sendGift(mCurrentGift);
            if (mCurrentGift.isMagicBox()) {
                hideChooseGift();
            }
            //送出礼物清除涂鸦
            clearGiftDoodle(false);
        }
    }

    /**
     * Inverted flag: 0 when the box is using diamonds, 1 otherwise. It is passed into
     * createGiftMessage.
     */
    public int getUsingDiamond() {
        return mGiftBox.isUsingDiamond() ? 0 : 1;
    }

    /**
     * Makes the gift current and sets its combo image, shows the combo area, shows the game
     * content and unchecks all gifts in the box.
     */
    public void showSendContinueBtn(GiftData giftData) {
        mCurrentGift = giftData;
        mSendContinueGift.setImageURI(mCurrentGift.ig);
        showSendContinueBtn();
        mActivity.mGamePresenter.showGameContent();
        mGiftBox.clearGiftCheck();
    }

    /**
     * Skips the audio room's select-all state and the case with no current gift. The pop animation
     * runs only when the area is not already visible, so repeated clicks do not restart it. It
     * scales through 0, 1, 1.1, 0.9 and 1.0 over 200ms.
     */
    public void showSendContinueBtn() {
        if (mGiftBox instanceof AudioRoomGiftBox && ((AudioRoomGiftBox)mGiftBox).isGiftAllSelected()) {
            return; // 全选隐藏连送按钮
        }

        if (mCurrentGift == null) {
            return;
        }

        if (mActivity != null && mActivity.mShowBottomFollowTipsDialog) {
            mActivity.mShowBottomFollowTipsDialog = false;
        }

        if (mSendContinueFL.getVisibility() != View.VISIBLE) {
            mSendContinueFL.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mSendContinueFL, View.VISIBLE);
            mSendContinueContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mSendContinueContainer, View.VISIBLE);
            mLongPressTips.setVisibility(View.VISIBLE);

            ObjectAnimator x = ObjectAnimator.ofFloat(mSendContinueContainer, View.SCALE_X, 0, 1, 1.1f, 0.9f, 1.0f);
            ObjectAnimator y = ObjectAnimator.ofFloat(mSendContinueContainer, View.SCALE_Y, 0, 1, 1.1f, 0.9f, 1.0f);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(x, y);
            set.setDuration(200);
            set.start();
        }
    }

    /**
     * Runs when the wave ends. The add-ten button shrinks and slides 64dp down over 160ms, then
     * the container shrinks over 160ms. Only after both steps are the views hidden and
     * mSendContinue cleared, so isContinueSend stays true during the 320ms exit.
     */
    private void hideSendContinueBtn() {
        ObjectAnimator tx = ObjectAnimator.ofFloat(mAddTenGift, View.SCALE_X, 1, 0);
        ObjectAnimator ty = ObjectAnimator.ofFloat(mAddTenGift, View.SCALE_Y, 1, 0);
        ObjectAnimator oy = ObjectAnimator.ofFloat(mAddTenGift, View.TRANSLATION_Y, 0, WindowUtils.dp2Px(64));
        AnimatorSet set = new AnimatorSet();
        set.playTogether(tx, ty, oy);
        set.setDuration(160);

        ObjectAnimator x = ObjectAnimator.ofFloat(mSendContinueContainer, View.SCALE_X, 1, 0);
        ObjectAnimator y = ObjectAnimator.ofFloat(mSendContinueContainer, View.SCALE_Y, 1, 0);
        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(x, y);
        set2.setDuration(160);

        AnimatorSet set4 = new AnimatorSet();
        set4.playSequentially(set, set2);
        set4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mSendContinueFL.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mSendContinueFL, View.GONE);
                mLongPressTips.setVisibility(View.GONE);
                mAddTenGift.setVisibility(View.GONE);
                mSendContinue = false;
            }
        });
        set4.start();
    }

    /**
     * Throttles ripples. A dropped call does not move the timestamp. Example: clicks at 0, 80 and
     * 150ms produce ripples at 0 and 150; at 80 the gap of 80 is not over 100.
     */
    private void showRippleAnimation(boolean addTen) {
        long current = System.currentTimeMillis();
        if (current - mLastShowRippleTime > 100) {
            mLastShowRippleTime = current;
        } else {
            return;
        }

        final ImageView img = new ImageView(getActivity());
        img.setImageResource(R.drawable.live_ripple_circle);

        FrameLayout.LayoutParams params = null;
        // The add-ten ripple is 50dp with right and bottom margins of 45dp and 125dp. The combo
        // ripple is 100dp with right and bottom margins of 20dp. Both are anchored bottom-right in
        // the combo area.
        if (addTen) {
            params = new FrameLayout.LayoutParams(WindowUtils.dp2Px(50), WindowUtils.dp2Px(50));
            params.rightMargin = WindowUtils.dp2Px(45);
            params.bottomMargin = WindowUtils.dp2Px(125);
        } else {
            params = new FrameLayout.LayoutParams(WindowUtils.dp2Px(100), WindowUtils.dp2Px(100));
            params.rightMargin = WindowUtils.dp2Px(20);
            params.bottomMargin = WindowUtils.dp2Px(20);
        }

        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        img.setLayoutParams(params);
        mSendContinueFL.addView(img);

        ObjectAnimator x = ObjectAnimator.ofFloat(img, View.SCALE_X, 1, 1.4f);
        ObjectAnimator y = ObjectAnimator.ofFloat(img, View.SCALE_Y, 1, 1.4f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(img, View.ALPHA, 1, 0);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(x, y, alpha);
        set.setDuration(800);
        // Each ripple is its own ImageView, and removal is posted after the 800ms grow-and-fade
        // ends, so views do not pile up in the combo area.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSendContinueFL.removeView(img);
                    }
                });
            }
        });
        set.start();
    }

    /**
     * Hides the area at once, with no animation. It does not clear mSendContinue or hide the
     * add-ten button.
     */
    public void hideSendContinue() {
        mSendContinueFL.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mSendContinueFL, View.GONE);
    }

    public boolean isSendContinueVisible() {
        return mSendContinueFL != null && mSendContinueFL.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes the box once a combo reaches 10 or more, but only while the box is showing, no game
     * is visible, and both the message's user id and origin match the current user.
     */
    public void hideGiftBoxIfNeed(LiveGiftMessage giftMessage) {
        if (giftMessage.getComboCount() >= 10 && mGiftBox.isShowing()
                && !mActivity.isGameVisible()
                && giftMessage.getUserId() == UserInfoProviderHelper.getUserId()      // 非自己发出的消息不关闭礼物箱
                && giftMessage.getOrigin() == UserInfoProviderHelper.getUserOrigin()) {
            hideChooseGift();
        }
    }

    /**
     * Lets every live message through; this presenter filters none.
     */
    @Override
    public boolean filterMessage(LiveMessage message) {
        return false;
    }

    /**
     * Changes the bottom margin on the combo area's existing FrameLayout params in place;
     * showChooseGift passes 0.
     */
    public void setSendContinueBottom(int bottom) {
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mSendContinueFL.getLayoutParams();
        layoutParams.bottomMargin = bottom;
    }

    /**
     * Fetches the room's special gifts. A non-empty list replaces the box's special gifts and
     * rebuilds its views, while a missing or empty list leaves the box as it was. Each failure
     * schedules another attempt 10000ms (10s) later, so retries continue until a call succeeds.
     */
    public void loadSpecialGift() {
        String url = "https://gifts.example/gift/list/spec";
        NetRequest.getInstance().get(url, new Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                List<GiftData> list = AppUtils.fromJson(response.optString("gift_list"), new TypeToken<List<GiftData>>(){});
                if (list != null && !list.isEmpty()) {
                    mGiftBox.setSpecialGift(list);
                    mGiftBox.initGiftView();
                }
            }

            @Override
            public Map<String,String> getParams() {
                Map<String,String> map = new HashMap<>();
                // The room id is the only request parameter.
                map.put("roomid", Long.toString(mActivity.getRoomId()));
                return map;
            }

            @Override
            public void onFailed(int errcode, String errmsg) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadSpecialGift();
                    }
                }, 10000);
            }
        }, "live_spec_gift", true);
    }

    /**
     * Builds the menu in this order: a custom entry of type 1, the configured counts, and, when
     * the current gift's configured count is above 0, an "all" entry of type 2 carrying that
     * count.
     */
    public void showSendCountOptionList(View anchor) {
        final List<GiftSendCount> items = new ArrayList<>();
        items.add(new GiftSendCount(1, "", AppUtils.getString(R.string.live_gift_send_count_custom)));

        List<GiftSendCount> defItems = ConfigInfoUtil.instance().getSendGiftCount();
        if (defItems != null) {
            items.addAll(defItems);
        }
        if (mCurrentGift != null) {
            final int count = ConfigInfoUtil.instance().getGiftCountById(mCurrentGift.getId());
            if (count > 0) {
                items.add(new GiftSendCount(2, String.valueOf(count), AppUtils.getString(R.string.live_gift_send_count_all)));
            }
        }

        GiftSendCountAdapter adapter = new GiftSendCountAdapter(mActivity, items);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                VdsAgent.onItemClick(this, parent, view, position, id);
                GiftSendCount gift = items.get(position);
                // Type 1 closes the box and the canvas and opens comment input in mode 2. Every
                // other entry writes its count into the box and turns the custom flag off.
                if (gift.type == 1) {
                    hideChooseGift();
                    setGiftDoodleDrawViewVisible(false);
                    mActivity.showInputCommentView(2);
                } else {
                    ((LiveGiftBox)mGiftBox).onUpdateSendCount(gift.count);
                    mActivity.setSendGiftCountCustom(false);
                }
                mActivity.hidePopupListView();
            }
        });
        mActivity.showPopupListView(adapter, anchor);
    }

    public void showLiveGiftBox(long giftId) {
        if (mGiftBox instanceof LiveGiftBox){
            ((LiveGiftBox)mGiftBox).showGift(giftId);
        }
    }

    /**
     * Releases the box's resources when the activity detaches.
     */
    @Override
    public void detachActivity() {
        mGiftBox.releaseResource();
    }


    /*****************************************************************************
     * 新手引导相关========
     ******************************************************************************/
    private Controller mGuideChooseGiftController, mGuideSendGiftController;

    /**
     * Returns null for any other box type; the log text reuses the postGuideChooseGift name.
     */
    public LiveGiftBox getLiveGiftBox() {
        if (!(mGiftBox instanceof LiveGiftBox)) {
            LogUtils.d(TAG, "postGuideChooseGift: mGiftBox (!)instanceof LiveGiftBox," +
                    " and return");
            return null;
        }
        return (LiveGiftBox) mGiftBox;
    }

    /**
     * Guides only for category 6 with a LiveGiftBox. After 400ms it finds the current pager page
     * by a tag equal to the page index, takes the RecyclerView on that page, and anchors on its
     * second visible child, or the first if only one exists. A missing step logs and gives up.
     */
    private void postGuideChooseGift(long categoryId) {
        // 只在背包分类下引导
        if (categoryId != 6L) {
            LogUtils.d(TAG,"postGuideChooseGift: categoryId is not CATEGORY_ID_BAG, and return");
            return;
        }
        if (!(mGiftBox instanceof LiveGiftBox)) {
            LogUtils.d(TAG, "postGuideChooseGift: mGiftBox (!)instanceof LiveGiftBox," +
                    " and return");
            return;
        }
        mGiftBox.postDelayed(new Runnable() {
            @Override
            public void run() {
                final LiveGiftBox liveGiftBox = (LiveGiftBox) mGiftBox;
                final ViewPager giftViewPager = liveGiftBox.getViewPager();
                if (giftViewPager == null) {
                    LogUtils.e(TAG, "postGuideChooseGift: giftViewPager is null, and return");
                    return;
                }
                final View giftContainer = giftViewPager.findViewWithTag(
                        giftViewPager.getCurrentItem());
                if (giftContainer == null) {
                    LogUtils.e(TAG, "postGuideChooseGift: giftContainer is null, and return");
                    return;
                }
                final RecyclerView giftRecyclerView = giftContainer.findViewById(R.id.recycler_view);
                if (giftRecyclerView == null) {
                    LogUtils.e(TAG, "postGuideChooseGift: giftRecyclerView is null, and return");
                    return;
                }
                final int rvChildCount = giftRecyclerView.getChildCount();
                if (rvChildCount <= 0) {
                    LogUtils.e(TAG, "postGuideChooseGift: rvChildCount <= 0, and return");
                    return;
                }
                // Example: 8 visible children give index 1, and a single child gives index 0.
                final int index = rvChildCount == 1 ? 0 : 1;//定位到第二个礼物
                LogUtils.d(TAG, "postGuideChooseGift: index = %d", index);
                final View itemView = giftRecyclerView.getChildAt(index);
                if (itemView == null) {
                    LogUtils.e(TAG, "postGuideChooseGift: itemView is null, and return");
                    return;
                }
                guideChooseGift(itemView);
            }
        }, 400);
    }

    /**
     * Returns while a quick-chat or gift guide is running. Flags read with true are checked first
     * and lead to the strong guide; flags read with false are checked second and lead to the weak
     * one. A guide shows when get is done and choose is not, or when choose is done and send is
     * not. Example: strong get true and choose false shows the strong guide.
     */
    private void guideChooseGift(final View anchorView) {
        final Context context = anchorView.getContext();
        if (GuideManager.getDefault(context).isGuidingQuickChat()) {
            LogUtils.d(TAG, "guideChooseGift: guiding quick chat, and return");
            return;
        }
        if (GuideManager.getDefault(context).isGuidingGift()) {
            LogUtils.d(TAG, "guideChooseGift: guiding gift, and return");
            return;
        }

        final boolean getGiftGuidedProbability = GuideManager.isGetGiftGuided(context, true);
        final boolean chooseGiftGuidedProbability = GuideManager.isChooseGiftGuided(context, true);
        final boolean sendGiftGuidedProbability = GuideManager.isSendGiftGuided(context, true);
        if ((getGiftGuidedProbability && !chooseGiftGuidedProbability)
                || (chooseGiftGuidedProbability && !sendGiftGuidedProbability)) {
            guideChooseGift(context, anchorView, true);
        } else {
            final boolean getGiftGuidedWeak = GuideManager.isGetGiftGuided(context, false);
            final boolean chooseGiftGuidedWeak = GuideManager.isChooseGiftGuided(context, false);
            final boolean sendGiftGuidedWeak = GuideManager.isSendGiftGuided(context, false);
            if ((getGiftGuidedWeak && !chooseGiftGuidedWeak)
                    || (chooseGiftGuidedWeak && !sendGiftGuidedWeak)) {
                guideChooseGift(context, anchorView, false);
            } else {
                LogUtils.d(TAG, "guideChooseGift: actions have be all done, and return");
            }
        }
    }

    /**
     * The strong bubble is 151dp wide with bottom margin -210 + 57 - 4 = -157dp. The weak margin
     * is -127dp + (127dp - anchorHeight) / 2. Example at density 2 with anchorHeight 200px: -254 +
     * 27 = -227px.
     */
    private void guideChooseGift(final Context context, final View anchorView,
                                 final boolean isStrong) {
        final int anchorWidth = anchorView.getWidth();
        final int anchorHeight = anchorView.getHeight();

        final int bubbleId = isStrong ? R.layout.guide_choose_gift
                : R.layout.guide_choose_gift_weak;
        final int bubbleWidth = WindowUtils.dp2Px(151);
        final int bubbleHeight = WindowUtils.dp2Px(57);
        final int finalWidth, bubbleBottomMargin;
        if (isStrong) {
            finalWidth = bubbleWidth;
            final int arrowHeight = WindowUtils.dp2Px(210);
            final int anchorTopMargin = WindowUtils.dp2Px(4);
            bubbleBottomMargin = -arrowHeight + bubbleHeight - anchorTopMargin;
        } else {
            finalWidth = WindowUtils.dp2Px(127);
            final int anchorViewWidthHalf = WindowUtils.dp2Px(127);
            final int topMargin =  -anchorViewWidthHalf + (anchorViewWidthHalf - anchorHeight) / 2;
            bubbleBottomMargin = topMargin;
        }

        final HighlightOptions options = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(bubbleId, Gravity.BOTTOM, bubbleBottomMargin) {
                    @Override
                    protected void offsetMargin(MarginInfo marginInfo, ViewGroup parent, View guideLayout) {
                        if (!isStrong) {
                            // The weak guide's hand animation is centered over the anchor:
                            // (anchorWidth - 127dp) / 2 from the left.
                            final LottieAnimationView lavHand = guideLayout.findViewById(R.id.choose_gift_guide_lav_hand);
                            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lavHand.getLayoutParams();
                            lp.leftMargin = (anchorWidth - finalWidth) / 2;
                            lavHand.setLayoutParams(lp);
                        }
                    }
                })
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(final Canvas canvas, final RectF rectF) {
                        // Only the strong guide draws a custom highlight over the white
                        // background.
                        if (isStrong) {
                            GuideHelper.drawHighlight(canvas, rectF);
                        }
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        VdsAgent.onClick(this, v);
                        // Marks choose as done for this strength and clears the guiding flag
                        // before chaining, because guideSendGift returns early while that flag is
                        // set.
                        GuideManager.setChooseGiftGuided(context, isStrong);
                        GuideManager.getDefault(context).setGuidingGift(false);
                        if (mGuideChooseGiftController != null) {
                            mGuideChooseGiftController.remove();
                            mGuideChooseGiftController = null;
                        }
                        // Clicks the real item only if it is not already selected, so the gift
                        // ends up chosen either way.
                        if (!anchorView.isSelected()) {
                            anchorView.performClick();
                        }

                        GuideHelper.statGiftGuideOfChoose(context, isStrong, "click");
                        guideSendGift();
                    }
                }).build();

        // Strong: white background and cannot be cancelled by tapping elsewhere. Weak: transparent
        // and can be cancelled by tapping anywhere.
        GuidePage page = GuidePage.newInstance()
                .addHighLightWithOptions(anchorView, options)
                .setEverywhereCancelable(!isStrong)
                .setBackgroundColor(isStrong ? Color.WHITE : Color.TRANSPARENT);
        mGuideChooseGiftController = NewbieGuide.with(getActivity())
                .setLabel("guide_choose_gift")
                .alwaysShow(true)
                .anchor(mActivity.getWindow().getDecorView())
                .addGuidePage(page)
                .show();
        // Set after show so other guide checks block while this overlay is up.
        GuideManager.getDefault(context).setGuidingGift(true);

        GuideHelper.statGiftGuideOfChoose(context, isStrong, "show");
    }

    /**
     * Needs the box's send button as its anchor and uses the same blocking checks. A guide shows
     * only when get and choose are both done and send is not, trying the strong flags first and
     * then the weak ones.
     */
    private void guideSendGift() {
        final View anchorView = mGiftBox.getGiftSendBtn();
        if (anchorView == null) {
            LogUtils.d(TAG, "guideSendGift: anchorView is null, and return");
            return;
        }
        final Context context = anchorView.getContext();
        if (GuideManager.getDefault(context).isGuidingQuickChat()) {
            LogUtils.d(TAG, "guideSendGift: guiding quick chat, and return");
            return;
        }
        if (GuideManager.getDefault(context).isGuidingGift()) {
            LogUtils.d(TAG, "guideSendGift: guiding gift, and return");
            return;
        }

        final boolean getGiftGuidedProbability = GuideManager.isGetGiftGuided(context, true);
        final boolean chooseGiftGuidedProbability = GuideManager.isChooseGiftGuided(context, true);
        final boolean sendGiftGuidedProbability = GuideManager.isSendGiftGuided(context, true);
        if (getGiftGuidedProbability && chooseGiftGuidedProbability
                && !sendGiftGuidedProbability) {
            guideSendGift(context, anchorView, true);
        } else {
            final boolean getGiftGuidedWeak = GuideManager.isGetGiftGuided(context, false);
            final boolean chooseGiftGuidedWeak = GuideManager.isChooseGiftGuided(context, false);
            final boolean sendGiftGuidedWeak = GuideManager.isSendGiftGuided(context, false);
            if (getGiftGuidedWeak && chooseGiftGuidedWeak
                    && !sendGiftGuidedWeak) {
                guideSendGift(context, anchorView, false);
            } else {
                LogUtils.d(TAG, "guideSendGift: actions have be all done, and return");
            }
        }
    }

    private void guideSendGift(final Context context, final View anchorView,
                               final boolean isStrong) {
        final int bubbleId = R.layout.guide_send_gift;
        final HighlightOptions options = new HighlightOptions.Builder()
                .setRelativeGuide(new RelativeGuide(bubbleId, Gravity.RIGHT, 0) {
                    @Override
                    protected void offsetMargin(MarginInfo marginInfo, ViewGroup parent, View guideLayout) {
                        {
                            // Raises the bubble by 133 - 38 - 28 = 67dp from its right-side
                            // position.
                            final int anchorHalfHeight = WindowUtils.dp2Px(133);
                            final int offset = WindowUtils.dp2Px(38);
                            final int topMargin = WindowUtils.dp2Px(28);
                            marginInfo.topMargin -= anchorHalfHeight - offset - topMargin;
                        }
                        {
                            // Moves it left by 190 - 17 = 173dp, so it overlaps the send button
                            // instead of sitting beside it.
                            final int anchorWidth = WindowUtils.dp2Px(190);
                            final int rightMargin = WindowUtils.dp2Px(17);
                            marginInfo.leftMargin -= anchorWidth - rightMargin;
                        }
                    }
                })
                .setOnHighlightDrewListener(new OnHighlightDrewListener() {
                    @Override
                    public void onHighlightDrew(final Canvas canvas, final RectF rectF) {
                        if (isStrong) {
                            GuideHelper.drawHighlight(canvas, rectF, WindowUtils.dp2Px(5));
                        }
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Tracker.onClick(v);
                        VdsAgent.onClick(this, v);
                        // Removes the overlay and marks send as done before clicking the real send
                        // button, so the gift goes out through the normal send path.
                        if (mGuideSendGiftController != null) {
                            mGuideSendGiftController.remove();
                            mGuideSendGiftController = null;
                        }
                        GuideManager.setSendGiftGuided(context, isStrong);
                        GuideManager.getDefault(context).setGuidingGift(false);
                        anchorView.performClick();

                        GuideHelper.statGiftGuideOfSend(context, isStrong, "click");
                    }
                }).build();

        // The send button is fetched again here rather than reusing anchorView.
        GuidePage page = GuidePage.newInstance()
                .addHighLightWithOptions(mGiftBox.getGiftSendBtn(), options)
                .setEverywhereCancelable(!isStrong)
                .setBackgroundColor(isStrong ? Color.WHITE : Color.TRANSPARENT);
        mGuideSendGiftController = NewbieGuide.with(getActivity())
                .setLabel("guide_send_gift")
                .alwaysShow(true)
                .anchor(mActivity.getWindow().getDecorView())
                .addGuidePage(page)
                .show();
        GuideManager.getDefault(context).setGuidingGift(true);

        GuideHelper.statGiftGuideOfSend(context, isStrong, "show");
    }
}
