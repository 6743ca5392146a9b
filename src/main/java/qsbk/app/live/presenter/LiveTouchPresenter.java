/*
 * Turns drags on the live room into horizontal or vertical scrolling, and turns taps into a love
 * action. onTouch picks a direction once the finger moves more than 10 pixels. It then moves the
 * views with each move event. On release it calls scrollTo, which animates the views to a snapped
 * position or back to rest. The direction and verticalUp fields are shared by the touch handler
 * and the animator callbacks, so direction is only cleared to NONE when that animation ends. A
 * committed vertical drag ends with switchLive on the neighbouring room.
 */
package qsbk.app.live.presenter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.ui.LivePullActivity;
import qsbk.app.live.ui.StreamMediaActivity;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.live.utils.VibratorUtils;
import qsbk.app.live.widget.gift.LargeGiftLayout;

public class LiveTouchPresenter extends LivePresenter implements View.OnTouchListener {

    /**
     * NONE means no direction has been chosen yet; on release it marks the gesture as a tap.
     * UNKNOWN means the gesture is taken but moves no view.
     */
    public static final int NONE = -1;
    public static final int UNKNOWN = 0;
    public static final int HORIZONTAL = 2;
    public static final int VERTICAL = 3;

    private static final String TAG = "LiveTouchPresenter";

    private int downX;
    private int downY;
    private int lastX;
    private int lastY;
    /**
     * Stays set for the whole gesture and through the scrollTo animation that follows it.
     */
    private int direction = NONE;
    /**
     * Tri-state: null until the first vertical move, then which way the preview was built for; it
     * is set back to null when the vertical animation ends.
     */
    private Boolean verticalUp = null;
    /**
     * Inflated once and added at index 0 of the content root, so it draws beneath every other
     * child.
     */
    private View mNextView;
    /**
     * Neighbouring room for the current vertical direction; when it is null the release cannot
     * snap to a switch.
     */
    private CommonVideo mSwitchLive;
    public int mScreenWidth = WindowUtils.getScreenWidth();
    public int mScreenHeight = WindowUtils.getScreenExactHeight();
    private int offsetX, offsetY;

    /**
     * Looked up once in field initialisers, which run after the super constructor, so the activity
     * layout must already be in place when this presenter is built.
     */
    private ViewGroup mRootView = findViewById(android.R.id.content);
    private View mContainer = findViewById(R.id.container);
    private FrameLayout mContentContainer = findViewById(R.id.layout_content);
    private LargeGiftLayout mLargeGiftAnimLayout = findViewById(R.id.large_gift_anim);


    public LiveTouchPresenter(FragmentActivity context) {
        super(context);
    }

    /**
     * True for UNKNOWN as well, and it stays true until the snap animation clears direction.
     */
    public boolean isScrolling() {
        return direction != NONE;
    }

    /**
     * Vertical room switching is allowed only in LivePullActivity, only while no mic connection is
     * in progress, and never for touches on the activity's recycler view.
     */
    public boolean isAllowVerticalScrollSwitchLive(View view){
        return mActivity instanceof LivePullActivity && !mActivity.isMicConnecting() && view != mActivity.mRecyclerView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw screen coordinates are used, so scrolling these views does not shift the values seen
        // by later move events.
        int rawY = (int) event.getRawY();
        int rawX = (int) event.getRawX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = rawX;
                lastX = rawX;
                downY = rawY;
                lastY = rawY;
                // When StreamMediaActivity claims the tap, direction becomes UNKNOWN at once. The
                // move branch then never classifies or scrolls, and the release only resets the
                // scroll.
                if(mBaseActivity instanceof StreamMediaActivity){
                    if(((StreamMediaActivity) mBaseActivity).onInterceptTapPressed()){
                        direction = UNKNOWN;
                    }else{
                        direction = NONE;
                    }
                }else{
                    direction = NONE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                //第一次滑动可能没有经过actionDown，如果第一次的lastX与lastY没有初始化导致下面计算错误
                if (lastX == 0 && lastY == 0) {
                    downX = rawX;
                    lastX = rawX;
                    downY = rawY;
                    lastY = rawY;
                }
                // The direction is classified once per gesture. For example, down at (300,500) and
                // a move to (303,488) gives scrollX 3 and scrollY 12. That is over the threshold
                // and mostly vertical, so it becomes a vertical candidate.
                if (direction == NONE) {
                    int scrollX = Math.abs(downX - rawX);
                    int scrollY = Math.abs(downY - rawY);
                    if (scrollX > 10 || scrollY > 10) {   // 滑动方向判定阈值
                        // A tie goes to horizontal.
                        if (scrollX >= scrollY) {
                            direction = HORIZONTAL;
                        } else {
                            if (isAllowVerticalScrollSwitchLive(v)) {
                                if (mNextView == null) {
                                    mNextView = LayoutInflater.from(mBaseActivity).inflate(R.layout.live_next_view, mRootView, false);
                                    mRootView.addView(mNextView, 0);
                                }
                                if (mNextView != null) {
                                    direction = VERTICAL;
                                } else {
                                    direction = UNKNOWN;
                                }
                            } else {
                                direction = UNKNOWN;
                            }
                        }
                    }
                    //设置next_view的可见性，目的不要显示tip
                    if (mNextView != null) {
                        int visibility = direction == VERTICAL ? View.VISIBLE : View.GONE;
                        mNextView.setVisibility(visibility);
                        VdsAgent.onSetViewVisibility(mNextView,visibility);
                    }
                }
                // Deltas are taken from the previous move event, not from the down point.
                offsetX = rawX - lastX;
                offsetY = rawY - lastY;
                if (direction == HORIZONTAL) {
                    // The content container is held within one screen width either way. With a
                    // width of 1080, a scrollX of 1070 plus a 20-pixel leftward drag gives 1090,
                    // which is clamped to 1080.
                    mContentContainer.scrollBy(-offsetX, 0);
                    if (mContentContainer.getScrollX() > mScreenWidth) {
                        mContentContainer.scrollTo(mScreenWidth, 0);
                    }else if(mContentContainer.getScrollX() < -mScreenWidth){
                        mContentContainer.scrollTo(-mScreenWidth,0);
                    }
                } else if (direction == VERTICAL) {
                    // Up means the finger is now above its down point. If the finger reverses past
                    // that point, the preview is rebuilt for the other neighbour.
                    boolean currentUp = downY - rawY > 0;
                    if (verticalUp == null || verticalUp != currentUp) {  //初始化方向或者方向改变更新下一个直播间内容
                        verticalUp = currentUp;
                        // This is only a preview lookup with false. The lookup is repeated with
                        // true only when the switch commits in scrollTo.
                        mSwitchLive = verticalUp ? LiveHelper.getNextLive(false) : LiveHelper.getPrevLive(false);
                        SimpleDraweeView nextImage = mNextView.findViewById(R.id.iv_next);
                        if(mSwitchLive != null){
                            AppUtils.getInstance().getImageProvider().loadBlurImage(nextImage,mSwitchLive.getLiveBgUrl(), 5, 10);
                        }else{
                            nextImage.setImageURI((String) null);
                        }
                        View containerNext = mNextView.findViewById(R.id.container_next);
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) containerNext.getLayoutParams();
                        layoutParams.gravity = verticalUp ? Gravity.TOP : Gravity.BOTTOM;
                        containerNext.setLayoutParams(layoutParams);
                        containerNext.setAlpha(1);
                        ((TextView) mNextView.findViewById(R.id.tv_next)).setText(verticalUp ? "上滑进入下一个直播间" : "下滑进入上一个直播间");
                        View arrowUp = mNextView.findViewById(R.id.iv_arrow_up);
                        int visibility = verticalUp ? View.VISIBLE : View.GONE;
                        arrowUp.setVisibility(visibility);
                        VdsAgent.onSetViewVisibility(arrowUp,visibility);
                        View arrowDown = mNextView.findViewById(R.id.iv_arrow_down);
                        visibility = verticalUp ? View.GONE : View.VISIBLE;
                        arrowDown.setVisibility(visibility);
                        VdsAgent.onSetViewVisibility(arrowDown,visibility);
                        // The preview is parked one screen beyond the edge it enters from. Both
                        // views are then scrolled by the same delta so they move together. With a
                        // height of 1920 and a 100-pixel drag up, the container sits at 100 and
                        // the preview at -1820.
                        mNextView.scrollTo(0, verticalUp ? -mScreenHeight : mScreenHeight);
                    }
                    mContainer.scrollBy(0, -offsetY);
                    mNextView.scrollBy(0, -offsetY);
                }
                LogUtils.d(TAG, "onTouch direction " + direction + " verticalUp " + verticalUp + " offsetY " + offsetY + " nextView " + (mNextView != null ? mNextView.getScrollY() : ""));
                lastY = rawY;
                lastX = rawX;
                break;
            case MotionEvent.ACTION_UP:
                // A snap needs more than a quarter width of drag in the same direction as the
                // current offset. With a width of 1080, a 300-pixel left drag with positive
                // scrollX passes the 270 threshold and goes to 1080; anything less returns to 0.
                if (direction == HORIZONTAL) {
                    int dragX = downX - rawX;
                    if (mContentContainer.getScrollX() > 0 && dragX > mScreenWidth / 4) {
                        scrollTo(mContentContainer, mScreenWidth);
                    } else {
                        if (mContentContainer.getScrollX() < 0) {
                            if(dragX < -mScreenWidth/4){
                                scrollTo(mContentContainer, -mScreenWidth);
                            }else{
                                scrollTo(mContentContainer, 0);
                            }
                        }else{
                            scrollTo(mContentContainer, 0);
                        }
                    }
                } else if (direction == VERTICAL) {
                    int dragY = downY - rawY;
                    // A switch needs a neighbour and a drag longer than one fifth of the height,
                    // which is 384 pixels on a 1920-high screen.
                    if (mSwitchLive != null && mContainer.getScrollY() > 0 && dragY > mScreenHeight / 5) {
                        scrollTo(mContainer, mScreenHeight);
                    } else if (mSwitchLive != null && mContainer.getScrollY() < 0 && dragY < -mScreenHeight / 5) {
                        scrollTo(mContainer, -mScreenHeight);
                    } else {  //滑动距离不足时恢复原位
                        scrollTo(mContainer, 0);
                    }
                }else if(direction == UNKNOWN){
                    resetViewScroll();
                }
                else if (direction == -1 && mActivity != null && !mActivity.mPkPresenter.onInterceptTouchEvent(v)) {
                    mActivity.doSendLove();
                    resetViewScroll();
                }
                // Zeroing these makes the move guard reseed them if the next gesture arrives
                // without a down event.
                lastX = 0;
                lastY = 0;
                break;
            // On cancel, a scrolled view animates back to 0. Otherwise only the direction is
            // cleared.
            case MotionEvent.ACTION_CANCEL:
                if (direction == HORIZONTAL) {
                    scrollTo(mContentContainer, 0);
                } else if (direction == VERTICAL) {
                    scrollTo(mContainer, 0);
                } else {
                    direction = NONE;
                }
                lastX = 0;
                lastY = 0;
                break;
        }
        // The view's own handling still runs, and its result becomes the return value.
        return v.onTouchEvent(event);
    }

    private void resetViewScroll() {
        getDecorView().scrollTo(0, 0);
        mContentContainer.scrollTo(0, 0);
        mContainer.scrollTo(0, 0);
    }

    /**
     * Maps a position linearly from 200 down to 0 across the screen width; for example, 540 of
     * 1080 gives 100.
     */
    private int getAlpha(int position) {
        return (int) (((float) mScreenWidth - position) * 200 / mScreenWidth);
    }

    private View getDecorView() {
        return mBaseActivity.getWindow().getDecorView();
    }

    /**
     * Animates the view from its current scroll to target over 250 ms. The axis and all callbacks
     * follow the live direction field, which keeps its value until onAnimationEnd. Any non-zero
     * target first stops the decor presenter's animation.
     */
    private void scrollTo(final View view, final int target) {
        if (target != 0 && mActivity != null) {
            mActivity.mDecorPresenter.stopAnimation(true);
        }
        int start;
        if (direction != VERTICAL) {
            start = view.getScrollX();
        } else {
            start = view.getScrollY();
        }
        final int startValue = start;
        final ValueAnimator animator = ValueAnimator.ofInt(start, target);
        animator.addUpdateListener(animation -> {
            int currentValue = (int) animation.getAnimatedValue();
            if (direction == HORIZONTAL) {
                view.scrollTo(currentValue, 0);
            } else if (direction == VERTICAL) {
                view.scrollTo(0, currentValue);
                // The preview stays one screen away on the side the drag came from. A container
                // going from 400 to 1920 takes the preview from -1520 to 0, which lands it on
                // screen.
                if (startValue >= 0) {
                    mNextView.scrollTo(0, currentValue - mScreenHeight);
                } else {
                    mNextView.scrollTo(0, currentValue + mScreenHeight);
                }
                // The hint in the preview fades out as the snap progresses.
                mNextView.findViewById(R.id.container_next).setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The view is disabled until onAnimationEnd enables it again.
                view.setEnabled(false);
                if (direction == HORIZONTAL) {   //左右滑动时 view 是mContentContainer
                    // Returning to 0 hides the close button. Scrolling away clears the large gift
                    // animation and hides its layout while the content is off screen.
                    if (target == 0) {
                        if (mActivity != null && mActivity.btnCloseScroll != null)
                            mActivity.btnCloseScroll.setVisibility(View.GONE);
                    } else {
                        //禁掉礼物动画
                        mLargeGiftAnimLayout.clearAnim();
                        mLargeGiftAnimLayout.setVisibility(View.GONE);
                        VdsAgent.onSetViewVisibility(mLargeGiftAnimLayout,View.GONE);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Mirrors the start step: returning to 0 shows the gift layout again, and
                // scrolling away shows the close button.
                if (direction == HORIZONTAL) {//左右滑动时 view 是mContentContainer
                    if (target == 0) {
                        mLargeGiftAnimLayout.setVisibility(View.VISIBLE);
                        VdsAgent.onSetViewVisibility(mLargeGiftAnimLayout,View.VISIBLE);
                    } else {
                        if (mActivity != null && mActivity.btnCloseScroll != null)
                            mActivity.btnCloseScroll.setVisibility(View.VISIBLE);
                    }
                } else if (direction == VERTICAL) {
                    //向上或向下滑切换后都把当前view移到原来位置
                    if (target != 0) {
                        // 视频切换伪回调
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(
                                view,
                                View.ALPHA,
                                0, 0, 0, 0, 0.5f, 1.0f
                        ).setDuration(1500);
                        // The six alpha values are spread over 1500 ms, 300 ms apart. The view
                        // stays invisible until 900 ms, reaches 0.5 at 1200 ms and full opacity at
                        // 1500 ms.
                        alphaAnimator.addListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationStart(Animator animation) {
                                // The container snaps back behind the invisible alpha before the
                                // room changes. The cast holds because VERTICAL is only reached
                                // through isAllowVerticalScrollSwitchLive, which requires
                                // LivePullActivity.
                                view.scrollTo(0, 0);
                                CommonVideo next;
                                if (verticalUp) {
                                    next = LiveHelper.getNextLive(true);
                                } else {
                                    next = LiveHelper.getPrevLive(true);
                                }
                                if (next != null) {
                                    ((LivePullActivity)mActivity).switchLive(next);
                                }
                            }
                        });
                        alphaAnimator.start();
                        VibratorUtils.vibrator(5);
                    }
                    // Cleared so the next vertical drag rebuilds the preview.
                    verticalUp = null;
                }
                // Clearing direction here, and not on release, keeps isScrolling true while the
                // snap runs.
                direction = NONE;
                view.setEnabled(true);
            }
        });
        animator.setDuration(250);
        animator.start();
    }
}
