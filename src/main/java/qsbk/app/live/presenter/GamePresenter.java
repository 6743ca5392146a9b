/*
 * Routes live-room game socket messages into a single in-room game view and keeps the surrounding
 * layout in step with it. filterMessage creates the view on demand via addGameView when a new
 * round or first lottery message arrives, then forwards round data to it. For games hosted in the
 * chat area, the measured game height (mGameViewHeight) is pushed into the scroll view's bottom
 * margin and into the show/hide slide animations, so both move together. The running total of the
 * viewer's own bets (mMeBetTotal) is summed per round to report net points at settlement.
 * Crystal-game settlement and best-bet results open dialogs that replace any open input dialog.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

import qsbk.app.core.stat.StatServiceHelper;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.GameRole;
import qsbk.app.live.model.LiveGameBetMessage;
import qsbk.app.live.model.LiveGameCrystalBestBetMessage;
import qsbk.app.live.model.LiveGameCrystalResultMessage;
import qsbk.app.live.model.LiveGameDataMessage;
import qsbk.app.live.model.LiveGameMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.widget.game.GameView;
import qsbk.app.live.widget.game.crystal.CrystalBestBetDialog;
import qsbk.app.live.widget.game.crystal.result.CrystalResultDialog;

public class GamePresenter extends LivePresenter {
    /**
     * Fallback slide distance in pixels until addGameView measures the real content height plus
     * top margin.
     */
    private int mGameViewHeight = WindowUtils.dp2Px(193);
    protected GameView mGameView;
    /**
     * Field initializers run after super(activity), so these read mActivity's containers at
     * construction.
     */
    private ViewGroup mGameViewInnerContainer = mActivity.llLiving;
    private ViewGroup mGameViewOutsideContainer = mActivity.flLayoutContent;
    private FrameLayout mScrollView;
    private FrameLayout mSendContinueFL;

    /**
     * Sum of this viewer's bets in the current round, reset on a new round (44) and after
     * settlement (47).
     */
    private long mMeBetTotal; // 本局本人的总投注额

    private CrystalBestBetDialog mBestBetDialog;
    private CrystalResultDialog mResultDialog;

    public GamePresenter(FragmentActivity activity) {
        super(activity);
        mScrollView = findViewById(R.id.fl_scroll);
        // Only the pull (viewer) activity has the send-continue button; elsewhere it stays null
        // and onUpdateSendContinueBottom does nothing.
        if (activity instanceof LivePullActivity) {
            mSendContinueFL = findViewById(R.id.fl_send_continue);
        }
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        // Cases fall through on purpose: 44 clears the bet total, then 44 and 49 create the game
        // view if none exists, then every case down to 222 forwards the message to a live view.
        switch (message.getMessageType()) {
            case 44:
                mMeBetTotal = 0;//新一局
            case 49:
                // 第一条开始彩票
                if (!isGameLive()) {
                    LiveGameMessage gameMessage = (LiveGameMessage) message;
                    if (mActivity.mLive != null) {
                        mActivity.mLive.game_id = gameMessage.getGameId();
                        // addGameView sets mGameView, so the isGameLive check in the fall-through
                        // below now passes and this same message is loaded.
                        addGameView(mActivity.mLive.game_id, true);
                    }
                }
            case 43:
            case 45:
            case 46:
            case 153:
            case 159:
            case 222:
                if (isGameLive()) {
                    mGameView.loadGameData((LiveGameMessage) message);
                }
                return true;
            case 42:
                if (isGameLive()) {
                    List<GameRole> data = ((LiveGameDataMessage) message).getGameRoleBetData();
                    if (data != null) {
                        for (int i = 0; i < data.size(); i++) {
                            // Accumulates across every 42 message in a round, e.g. role bets 100
                            // and 200 add 300 to the total.
                            mMeBetTotal += data.get(i).getMeBet();
                        }
                    }
                    mGameView.loadGameData((LiveGameMessage) message);
                }
                return true;
            case 47:
                if (isGameLive()) {
                    LiveGameBetMessage betMessage = (LiveGameBetMessage) message;
                    // Reports net points as win minus stake: with 300 bet and a win of 500 this
                    // sends 200; with no win it sends -300.
                    StatServiceHelper.get().onLiveRoomGameGetPoint(mActivity.getAnchor(), mActivity.getRoomId(), betMessage.getGameId(), betMessage.getGameRoundId(),
                            -mMeBetTotal + betMessage.getWinNum());
                    mMeBetTotal = 0;
                    mGameView.loadGameData((LiveGameMessage) message);
                }
                return true;
            case 156:
                // 水晶宫：结算
                showResultDialog((LiveGameCrystalResultMessage) message);
                return true;
            case 157:
                // 水晶宫：最佳投注
                showBestBetDialog((LiveGameCrystalBestBetMessage) message);
                return true;
            default:
                // Unhandled types go to the game view only while one exists, otherwise they are
                // left for other presenters.
                return isGameLive() && mGameView.filterMessage(message);
        }
    }

    public boolean addGameView(long gameId, boolean show) {
        if (!isGameLive() && GameView.isSupportedGame(gameId)) {
            int layoutId = 0;

            // Only these three ids get a layout; any other supported id leaves layoutId at 0 and
            // nothing is inflated.
            if (gameId == GameView.GAME_LOTTERY)
                layoutId = R.layout.inflate_lottery_game_view;
            else if (gameId == GameView.GAME_MINING)
                layoutId = R.layout.inflate_mining_game_view;
            else if (gameId == GameView.GAME_CRYSTAL)
                layoutId = R.layout.inflate_crystal_game_view;

            ViewGroup gameContainer;
            // Outside games sit over the whole content frame; the rest are inflated into the live
            // (chat-area) container.
            if (GameView.isOutsideGame(gameId)) {
                gameContainer = mGameViewOutsideContainer;
            } else {
                gameContainer = mGameViewInnerContainer;
            }

            // Inflating happens at most once: an existing mGameView blocks a second inflate and is
            // reused with the new id.
            if (mActivity != null && gameContainer != null && layoutId != 0 && mGameView == null) {
                if (gameContainer == mGameViewInnerContainer) {
                    // Lets the inner container grow to the inflated game's height instead of
                    // keeping a fixed size.
                    gameContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                LayoutInflater.from(mActivity).inflate(layoutId, gameContainer, true);
                mGameView = gameContainer.findViewById(R.id.game_view);
            }
        }

        if (mGameView != null) {
            mGameView.setGameId(gameId);
            if (!mGameView.isOutsideGame()) {
                mActivity.mBarrageAnimLayout.removeBarrageLine(0);
            }
            WindowUtils.setNonTransparentNavigationBar(mActivity);
            // Posted so the view has been laid out before its height is read.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // mGameView 可能已被释放
                    if (mGameView == null){
                        return;
                    }

                    if (mGameView.isOutsideGame()) {
                        mGameView.showContent();
                    } else if (mGameView.getHeight() > 0 && mGameView.getContentHeight() > 0) {
                        // Example: content 180px with a 13px top margin gives mGameViewHeight 193,
                        // which becomes the scroll view's bottom margin.
                        mGameViewHeight = mGameView.getContentHeight();
                        if (mGameView.getHeight() != mGameViewHeight) {
                            mGameView.getLayoutParams().height = mGameViewHeight;
                        }
                        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mGameView.getLayoutParams();
                        int topMargin = mlp.topMargin;
                        mGameViewHeight += topMargin;

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
                        lp.bottomMargin = mGameViewHeight;
                        mScrollView.setLayoutParams(lp);

                        mActivity.dynamicUpdateEnterAnimLocation();
                        mGameView.showContent();
                    } else if (mGameView.isVisible()) {
                        // Not measured yet: retries every 200ms while the view is visible; once
                        // hidden, polling stops.
                        postDelayed(this, 200);
                    }
                }
            });
        }

        return mGameView != null;
    }

    public boolean isGameLive() {
        return mGameView != null;
    }

    public boolean isGameVisible() {
        return isGameLive() && mGameView.isVisible();
    }

    public boolean isGameContentVisible() {
        return isGameVisible() && mGameView.isContentVisible();
    }

    public long getGameId() {
        return isGameLive() ? mGameView.getGameId() : 0l;
    }

    public void showGameView() {
        if (isGameLive()) {
            if (mGameView.isOutsideGame()) {
                // Outside games slide up from below by their own height; inner games slide the
                // container and scroll view together by mGameViewHeight.
                ObjectAnimator translationY = ObjectAnimator.ofFloat(mGameView, View.TRANSLATION_Y, mGameView.getHeight(), 0).setDuration(300);
                translationY.start();
            } else {
                ObjectAnimator translationY = ObjectAnimator.ofFloat(mGameViewInnerContainer, View.TRANSLATION_Y, mGameViewHeight, 0);
                ObjectAnimator scrollTranslationY = ObjectAnimator.ofFloat(mScrollView, View.TRANSLATION_Y, mGameViewHeight, 0);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(translationY, scrollTranslationY);
                set.setDuration(300);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mActivity.dynamicUpdateEnterAnimLocation();
                        // Lifts the send-continue button above the game only after the slide ends.
                        onUpdateSendContinueBottom(mGameViewHeight);
                    }
                });
                set.start();
                mActivity.onAutoAdjustChatRoomHeight();
            }
            mGameView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mGameView, View.VISIBLE);
            mGameView.showContent();
        }
    }

    public void showGameContent() {
        if (isGameLive()) {
            mGameView.showContent();
            // The button sits above the game only when content is actually showing, otherwise it
            // drops to the bottom.
            onUpdateSendContinueBottom(isGameContentVisible() ? mGameViewHeight : 0);
        }
    }

    public void hideGameView() {
        if (isGameLive()) {
            // Hides without any slide animation and restores the transparent navigation bar.
            mGameView.hide();
            WindowUtils.setTransparentNavigationBar(mActivity);
        }
    }

    public void hideGameView(final boolean removeGameView) {
        if (isGameLive()) {
            if (mGameView.isOutsideGame()) {
                ObjectAnimator translationY = ObjectAnimator.ofFloat(mGameView, View.TRANSLATION_Y, 0, mGameView.getHeight()).setDuration(300);
                translationY.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Rechecked because the view may have been removed while the animation
                        // ran.
                        if (isGameLive()) {
                            mGameView.setVisibility(View.INVISIBLE);
                            VdsAgent.onSetViewVisibility(mGameView, View.INVISIBLE);
                            mGameView.hideContent();
                        }
                    }
                });
                translationY.start();
            } else {
                ObjectAnimator translationY = ObjectAnimator.ofFloat(mGameViewInnerContainer, View.TRANSLATION_Y, 0, mGameViewHeight);
                ObjectAnimator scrollTranslationY = ObjectAnimator.ofFloat(mScrollView, View.TRANSLATION_Y, 0, mGameViewHeight);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(translationY, scrollTranslationY);
                set.setDuration(300);
                set.start();
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (isGameLive()) {
                            mGameView.setVisibility(View.INVISIBLE);
                            VdsAgent.onSetViewVisibility(mGameView, View.INVISIBLE);
                            mGameView.hideContent();
                            mActivity.dynamicUpdateEnterAnimLocation();
                            // The view is removed and released only on the inner-game path.
                            if (removeGameView) {
                                mGameViewInnerContainer.removeView(mGameView);
                                mGameView.release();
                                mGameView = null;
                            }
                            onUpdateSendContinueBottom(0);
                        }
                    }
                });
                mActivity.onAutoAdjustChatRoomHeight();
            }

        }
    }

    /**
     * Skips relayout when the margin already matches; does nothing if the button is absent or not
     * visible.
     */
    private void onUpdateSendContinueBottom(int gameViewHeight) {
        if (mSendContinueFL != null && mSendContinueFL.getVisibility() == View.VISIBLE) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSendContinueFL.getLayoutParams();
            if (lp.bottomMargin != gameViewHeight) {
                lp.bottomMargin = gameViewHeight;
                mSendContinueFL.setLayoutParams(lp);
            }
        }
    }

    public void hideGameContent() {
        if (isGameLive()) {
            mGameView.hideContent();
        }
    }

    /**
     * Fallback value, or the measured content height plus top margin once addGameView has measured
     * it.
     */
    public int getGameViewHeight() {
        return mGameViewHeight;
    }

    public void updateBalance(long mineral, long delta) {
        if (isGameLive()) {
            mGameView.updateBalance(mineral, delta);
        }
    }

    private void showBestBetDialog(LiveGameCrystalBestBetMessage message) {
        // Dismisses any open game or crystal dialog first, and shows the new one only while the
        // activity is resumed and not finishing.
        closeInputDialog();
        if (mActivity != null && mActivity.isOnResume && !mActivity.isFinishing()) {
            mBestBetDialog = new CrystalBestBetDialog(mActivity, message.getResult());
            mBestBetDialog.show();
            VdsAgent.showDialog((Dialog) mBestBetDialog);
        }
    }

    private void showResultDialog(LiveGameCrystalResultMessage message) {
        closeInputDialog();
        if (mActivity != null && mActivity.isOnResume && !mActivity.isFinishing()) {
            mResultDialog = new CrystalResultDialog(mActivity, message);
            mResultDialog.show();
        }
    }

    /**
     * True if the game view's own input dialog or either crystal dialog is on screen.
     */
    public boolean isShowingInputDialog() {
        if (isGameLive() && mGameView.isShowingInputDialog()) {
            return true;
        }
        if (mBestBetDialog != null && mBestBetDialog.isShowing()) {
            return true;
        }

        if (mResultDialog != null && mResultDialog.isShowing()) {
            return true;
        }
        return false;
    }

    public void closeInputDialog() {
        if (isGameLive()) {
            mGameView.closeInputDialog();
        }

        if (mBestBetDialog != null && mBestBetDialog.isShowing()) {
            mBestBetDialog.dismiss();
        }

        if (mResultDialog != null && mResultDialog.isShowing()) {
            mResultDialog.dismiss();
        }
    }

    /**
     * Removes from whichever container matches the game type, then zeroes translations and the
     * scroll view margin so the room lays out as if no game was shown.
     */
    public void removeGameView() {
        if (mGameView != null) {
            if (mGameView.isOutsideGame()) {
                mGameViewOutsideContainer.removeView(mGameView);
            } else {
                mGameViewInnerContainer.removeView(mGameView);
            }
            mGameView.release();
            mGameView = null;
        }
        mGameViewInnerContainer.setTranslationY(0);
        mScrollView.setTranslationY(0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mScrollView.getLayoutParams();
        lp.bottomMargin = 0;
        mScrollView.setLayoutParams(lp);
        mActivity.dynamicUpdateEnterAnimLocation();
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        removeGameView();
    }
}
