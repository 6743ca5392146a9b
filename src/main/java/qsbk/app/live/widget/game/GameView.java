package qsbk.app.live.widget.game;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import qsbk.app.live.R;
import qsbk.app.live.model.LiveGameMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;

/**
 * A game shown in the room (lottery 1024, mining 1026, crystal 1027): its layout with a content
 * part (id game_content) that shows and hides, the viewer's balance (tv_balance) in diamonds or
 * bag coins (btn_balance_switch), the help and record buttons, and a count-down (tv_count_down).
 */
public abstract class GameView extends FrameLayout implements View.OnClickListener {

    public static final long GAME_LOTTERY = 1024L;
    public static final long GAME_MINING = 1026L;
    public static final long GAME_CRYSTAL = 1027L;

    protected LiveBaseActivity mActivity;
    protected TextView tvBalance;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected int duration;
    private View mContent;
    private TextView tvCountDown;
    private long mGameId;
    private boolean mUsingDiamond = true;

    public static boolean isSupportedGame(long gameId) {
        return gameId == GAME_LOTTERY || gameId == GAME_MINING || gameId == GAME_CRYSTAL;
    }

    /** Games over the whole room (mining) rather than in the chat column. */
    public static boolean isOutsideGame(long gameId) {
        return gameId == GAME_MINING;
    }

    public GameView(Context context) {
        this(context, null);
    }

    public GameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof LiveBaseActivity) {
            mActivity = (LiveBaseActivity) context;
        }
    }

    /** Inflated from the room's game layouts: the game's own layout goes in once the subclass is set up. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflate(getContext(), getLayoutId(), this);
        initBaseView();
    }

    protected abstract int getLayoutId();

    protected void initBaseView() {
        mContent = findViewById(R.id.game_content);
        tvBalance = findViewById(R.id.tv_balance);
        tvCountDown = findViewById(R.id.tv_count_down);
        for (int id : new int[]{R.id.btn_help, R.id.btn_mvp, R.id.btn_balance_switch}) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_balance_switch) {
            mUsingDiamond = !mUsingDiamond;
            onBalanceSwitchClick();
        }
    }

    protected void onBalanceSwitchClick() {
        clearBalanceSwitchBg();
    }

    /** Shows on the switch which balance is in use. */
    protected void clearBalanceSwitchBg() {
        View view = findViewById(R.id.btn_balance_switch);
        if (view != null) {
            view.setSelected(!mUsingDiamond);
        }
    }

    public boolean isUsingDiamond() {
        return mUsingDiamond;
    }

    /** Counts duration seconds down on tv_count_down, then doCountDownFinish. */
    protected void zoomInCountDownTimer() {
        mHandler.removeCallbacks(mCountDown);
        mHandler.post(mCountDown);
    }

    private final Runnable mCountDown = new Runnable() {
        @Override
        public void run() {
            if (tvCountDown != null) {
                tvCountDown.setText(String.valueOf(duration));
            }
            if (duration <= 0) {
                doCountDownFinish();
                return;
            }
            duration--;
            mHandler.postDelayed(this, 1000);
        }
    };

    protected void doCountDownFinish() {
    }

    public void showContent() {
        setVisibility(VISIBLE);
        if (mContent != null) {
            mContent.setVisibility(VISIBLE);
        }
    }

    public void hideContent() {
        if (mContent != null) {
            mContent.setVisibility(GONE);
        }
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public boolean isContentVisible() {
        return mContent == null || mContent.getVisibility() == VISIBLE;
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public boolean isOutsideGame() {
        return isOutsideGame(mGameId);
    }

    public void setGameId(long gameId) {
        mGameId = gameId;
    }

    public long getGameId() {
        return mGameId;
    }

    public int getContentHeight() {
        return mContent != null ? mContent.getHeight() : getHeight();
    }

    /** A game message for this game (its state, a round, a result). */
    public void loadGameData(LiveGameMessage message) {
    }

    public void updateBalance(long balance, long packageCoin) {
        if (tvBalance != null) {
            tvBalance.setText(String.valueOf(mUsingDiamond ? balance : packageCoin));
        }
    }

    /** True when the game handled a room message of another type itself. */
    public boolean filterMessage(LiveMessage message) {
        return false;
    }

    public boolean isShowingInputDialog() {
        return false;
    }

    public void closeInputDialog() {
    }
}
