/*
 * Builds the gift panel from a subclass layout, fills its gift categories from the shared config,
 * and sends gift picks and taps on send and recharge to one GiftBoxListener. The constructor
 * inflates the layout and wires the two buttons. It then runs initGiftBox, initGiftView and
 * setGiftSendBtnBg in that order. mCurrentGift holds the picked gift and decides whether send is
 * enabled. show() makes the box visible, fetches the balance and asks the subclass to redraw.
 */
package qsbk.app.live.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.live.R;
import qsbk.app.live.adapter.GiftBoxAdapter;

/**
 * The gift box at the bottom of a room: the gift categories of the config (mItems, each a
 * GiftCategory), the gift chosen, the balance with its recharge button and the send button
 * (ids tv_gift_balance, btn_gift_recharge, btn_gift_send in the subclass's layout). Choosing,
 * sending and recharging go to the {@link GiftBoxListener}.
 */
public abstract class GiftBox extends FrameLayout implements GiftBoxAdapter.OnGiftItemClickListener {

    public interface GiftBoxListener {
        void onGiftItemClick(GiftData gift);

        void toPayActivity();

        void doSendGift();
    }

    /**
     * Holds the config's gift categories; each successful initGiftView clears it and fills it
     * again.
     */
    protected final List<Object> mItems = new ArrayList<>();
    protected GiftData mCurrentGift;
    protected List<GiftData> mSpecialGifts;
    protected boolean mBalanceSwitchOn;
    protected boolean mForceRefresh;
    protected boolean mGiftResSyncCompleted;
    private GiftBoxListener mListener;
    private int mGiftType;
    private TextView tvBalance;
    private View btnSend;

    public GiftBox(Context context) {
        this(context, null);
    }

    public GiftBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come first because the lookups below need the views. The layout must
        // contain the balance, send and recharge ids, since the send and recharge views are used
        // right away.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        tvBalance = findViewById(R.id.tv_gift_balance);
        btnSend = findViewById(R.id.btn_gift_send);
        btnSend.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.doSendGift();
            }
        });
        findViewById(R.id.btn_gift_recharge).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.toPayActivity();
            }
        });
        // The send button is looked up before setGiftSendBtnBg reads it. With no gift picked yet,
        // the button starts disabled.
        initGiftBox();
        initGiftView();
        setGiftSendBtnBg();
    }

    protected abstract int getLayoutId();

    protected void initGiftBox() {
    }

    /** Fills the categories from the config, loading the config first when it has none. */
    public void initGiftView() {
        ConfigInfoUtil config = getConfigInstance();
        // With no categories yet, it registers a one-shot callback and forces a config update
        // instead of filling the list. On success it retries only when categories have arrived, so
        // an empty result cannot trigger another update in a loop.
        if (config.getGiftCategories().isEmpty()) {
            config.setUpdateConfigCallback(new ConfigInfoUtil.UpdateConfigCallback() {
                @Override
                public void onSuccess() {
                    // Clearing the callback first makes it one-shot, whether the update succeeds
                    // or fails.
                    config.setUpdateConfigCallback(null);
                    if (!config.getGiftCategories().isEmpty()) {
                        initGiftView();
                    }
                }

                @Override
                public void onFailed(int code) {
                    config.setUpdateConfigCallback(null);
                }
            });
            config.updateConfigInfo(true);
            return;
        }
        mItems.clear();
        mItems.addAll(config.getGiftCategories());
        notifyDataSetChanged(true);
    }

    protected ConfigInfoUtil getConfigInstance() {
        return ConfigInfoUtil.instance();
    }

    public void setGiftBoxListener(GiftBoxListener listener) {
        mListener = listener;
    }

    public int getGiftType() {
        return mGiftType;
    }

    public void setGiftType(int giftType) {
        mGiftType = giftType;
    }

    /** The category the box shows, for the subclass's pages. */
    protected int getGiftCategory() {
        return 0;
    }

    public void setSpecialGift(List<GiftData> gifts) {
        mSpecialGifts = gifts;
    }

    @Override
    public void onGiftItemClick(int position, GiftData item) {
        // A tap that leaves the item unselected clears the pick, which turns the send button off
        // again. The listener is told in both cases.
        mCurrentGift = item.selected ? item : null;
        setGiftSendBtnBg();
        if (mListener != null) {
            mListener.onGiftItemClick(item);
        }
    }

    /** The send button takes a tap only with a gift chosen. */
    protected void setGiftSendBtnBg() {
        // Both checks are needed, because mCurrentGift can still point at a gift whose selected
        // flag has been turned off.
        btnSend.setEnabled(mCurrentGift != null && mCurrentGift.selected);
    }

    public View getGiftSendBtn() {
        return btnSend;
    }

    public abstract void notifyDataSetChanged(boolean force);

    public void clearGiftCheck() {
        if (mCurrentGift != null) {
            // The flag is cleared on the gift object itself, so the redraw below shows it
            // unchecked.
            mCurrentGift.selected = false;
            mCurrentGift = null;
        }
        setGiftSendBtnBg();
        notifyDataSetChanged(false);
    }

    public boolean isUsingDiamond() {
        return GiftBoxAdapter.sUsingDiamond;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
        // The balance is fetched on every show, and mForceRefresh decides whether the subclass
        // does a full redraw.
        requestBalance();
        notifyDataSetChanged(mForceRefresh);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** Asks for the viewer's balance (coins and bag coins). */
    protected void requestBalance() {
        NetRequest.getInstance().get("https://live.app.example/v1/user/balance", new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                long balance = response.getSimpleDataLong("balance");
                long packageCoin = response.getSimpleDataLong("package_coin");
                // The fetched balance goes both to the user info provider and to the label.
                AppUtils.getInstance().getUserInfoProvider().setBalance(balance, packageCoin);
                setBalanceView(balance, packageCoin);
            }
        }, "gift_box_balance", true);
    }

    public void setBalanceView(long balance, long giftBalance) {
        // Bag coins are shown only when the balance switch is on and diamonds are not in use. For
        // example, with balance 500 and bag 80, the label shows 80 when the switch is on without
        // diamonds, and 500 otherwise.
        tvBalance.setText(String.valueOf(mBalanceSwitchOn && !isUsingDiamond() ? giftBalance : balance));
    }

    /** The box's corners when shown full screen or over the room. */
    public void switchBgCorner(boolean isFullScreen) {
    }

    public void releaseResource() {
        // Dropping the config callback stops a pending update from reaching this box after
        // release.
        getConfigInstance().setUpdateConfigCallback(null);
    }
}
