/*
 * Shows promotional activity items, either web pages or images, inside the fl_activities overlay,
 * and opens full-screen activity pages pushed by socket messages. showActivity rebuilds the
 * overlay from a list: it bumps a generation counter via clearActivityWebViews, then adds image
 * items at once and web items only after their URL check calls back. A callback whose captured
 * generation is stale discards its item, so a slow load cannot reappear after a newer list or
 * detach. Top-right items are also kept in mTopRightActivity so their gravity can switch between
 * top and bottom as PK mode changes.
 */
package qsbk.app.live.presenter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.Activity;
import qsbk.app.core.model.User;
import qsbk.app.core.net.URLSniffer;
import qsbk.app.core.stat.StatServiceHelper;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.NativeJsPluginManager;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.web.ui.QsbkWebChromeClient;
import qsbk.app.core.web.ui.QsbkWebView;
import qsbk.app.core.web.ui.QsbkWebViewClient;
import qsbk.app.core.web.ui.WebActivity;
import qsbk.app.core.web.ui.WebInterface;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveActivityMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.stat.LiveStat;
import qsbk.app.live.websocket.LiveMessageFactory;

public class LiveActivityPresenter extends LivePresenter {
    private static final String TAG = "LiveActivityPresenter";
    /**
     * Top-right items currently added, whose gravity follows PK mode; cleared with the overlay.
     */
    private List<View> mTopRightActivity = new ArrayList<>();
    public FrameLayout flActivities;
    /**
     * Incremented on every clear; async web-item callbacks compare against the value captured when
     * they started.
     */
    private int mActivityGeneration;

    private int mScreenWidth = WindowUtils.getScreenWidth();
    private int mScreenHeight = WindowUtils.getScreenExactHeight();

    public LiveActivityPresenter(FragmentActivity activity) {
        super(activity);
        flActivities = findViewById(R.id.fl_activities);
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        switch (message.getMessageType()) {
            case LiveMessageFactory.TYPE_ACTIVITY:
                LiveActivityMessage activityMessage = (LiveActivityMessage) message;
                // Full-screen launch is ignored unless the activity is resumed and not finishing.
                showFullActivity(activityMessage.getWebUrl(), activityMessage.getShowTime());
                return true;
            default:
                break;
        }
        return false;
    }

    public void showActivity(List<Activity> activities) {
        // Clears before the empty check, so a null or empty list still removes every untagged
        // item.
        clearActivityWebViews();
        final int generation = mActivityGeneration;
        if (activities == null || activities.isEmpty()) {
            return;
        }

        for (final Activity activity : activities) {
            if (!activity.isValid()) {
                continue;
            }

            FrameLayout.LayoutParams layoutParams = activity.getFrameLayoutParams(mScreenWidth, mScreenHeight);
            boolean isTopRightActivity = "top-right".equals(activity.position);
            if (isTopRightActivity && mActivity != null) {
                // Bottom edge of the banner, e.g. topMargin 100 and height 150 give 250, passed on
                // so red envelopes are placed below it.
                int activityBottomPadding = layoutParams.topMargin + layoutParams.height;
                mActivity.mRedEnvelopesPresenter.asyncUpdateRedEnvelopesLocation(activityBottomPadding);

                // Used once gravity becomes bottom in PK mode: with chat height 400, bottom bar
                // 100 and item height 150 the margin is 350.
                layoutParams.bottomMargin = mActivity.mNormalChatHeight + mActivity.mBottomBar.getHeight() - layoutParams.height;
            }

            final boolean isTopRightActivityCopy = isTopRightActivity;
            int layoutId = activity.isWebActivity() ? R.layout.live_activity_webview : R.layout.live_activity_image;
            final View activityItem = LayoutInflater.from(getActivity()).inflate(layoutId, flActivities, false);
            activityItem.setLayoutParams(layoutParams);
            final View closeView = activityItem.findViewById(R.id.close);
            closeView.setOnClickListener(v -> {
                VdsAgent.lambdaOnClick(v);
                removeViewSafely(activityItem);
            });


            if (activity.isWebActivity()) {
                QsbkWebView webView = activityItem.findViewById(R.id.web_view);
                // getActivity() is cast to WebInterface, so the host activity has to implement it.
                webView.init((WebInterface) getActivity(), NativeJsPluginManager.getInstance().getPluginMap());
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                webView.setWebViewClient(new QsbkWebViewClient());
                WebChromeClient webChromeClient = new QsbkWebChromeClient() {
                    @Override
                    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult jsResult) {
                        boolean result = super.onJsPrompt(view, url, message, defaultValue, jsResult);
                        // Counts a click only when the base client handled the JS prompt.
                        if (result)
                            statActivity();
                        return result;
                    }

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        VdsAgent.onProgressChangedStart(view, newProgress);
                        super.onProgressChanged(view, newProgress);
                        VdsAgent.onProgressChangedEnd(view, newProgress);
                    }
                };

                webView.setWebChromeClient(webChromeClient);
                VdsAgent.setWebChromeClient((WebView) webView, webChromeClient);

                // Web items are added only after this callback; a generation mismatch means the
                // list was replaced or cleared meanwhile, so the item is destroyed instead.
                URLSniffer.sniffer(webView, activity.pic_web_url, () -> {
                    if (generation != mActivityGeneration) {
                        removeViewSafely(activityItem);
                        return;
                    }
                    addActivityView(activityItem, closeView, isTopRightActivityCopy);
                });
            } else {
                SimpleDraweeView imageView = activityItem.findViewById(R.id.image);
                imageView.setImageURI(activity.pic_url);
                imageView.setOnClickListener(v -> {
                    VdsAgent.lambdaOnClick(v);
                    // transparent 0 opens the full-screen web page, any other value the regular
                    // web page.
                    if (activity.transparent == 0) {
                        FullScreenWebActivity.launch(getActivity(), activity.redirect_url);
                    } else {
                        WebActivity.launch(getActivity(), activity.redirect_url);
                    }
                });
                addActivityView(activityItem, closeView, isTopRightActivityCopy);
            }
        }
    }

    private void statActivity() {
        if (mActivity == null) {
            StatServiceHelper.d(TAG, "statActivity: mActivity is null, return");
            return;
        }

        User anchor = mActivity.getAnchor();
        if (anchor == null) {
            StatServiceHelper.d(TAG, "statActivity: anchor is null, return");
            return;
        }

        LiveStat.statActivityClick(mActivity.getRoomId(), anchor);
    }

    private void addActivityView(View activityItem, View closeView, boolean isTopRightActivity) {
        // The close button is made visible only once the item is actually added to the overlay.
        closeView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(closeView, View.VISIBLE);
        flActivities.addView(activityItem);
        if (isTopRightActivity && mActivity != null) {
            mTopRightActivity.add(activityItem);
            // New top-right items take the current mode's gravity: top outside PK, bottom during
            // PK.
            if (!mActivity.isInPkMode()) {
                resetPkActivityPosition();
            } else {
                adjustPkActivityPosition();
            }
        }
    }

    public void adjustPkActivityPosition() {
        updatePkActivityGravity(Gravity.RIGHT | Gravity.BOTTOM);
    }

    public void resetPkActivityPosition() {
        updatePkActivityGravity(Gravity.RIGHT | Gravity.TOP);
    }

    private void updatePkActivityGravity(int gravity) {
        if (mActivity != null && !mTopRightActivity.isEmpty()) {
            for (View activity : mTopRightActivity) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) activity.getLayoutParams();
                // Only items whose gravity differs are relaid out.
                if (lp.gravity != gravity) {
                    lp.gravity = gravity;
                    activity.setLayoutParams(lp);
                }
            }
        }
    }

    public void setActivityVisibility(int visibility){
        flActivities.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(flActivities, visibility);
    }

    public void clearActivityWebViews() {
        mActivityGeneration++;
        // Walks backwards because removal shifts later indices; children carrying a tag are kept.
        for (int i = flActivities.getChildCount() - 1; i >= 0; i--) {
            View child = flActivities.getChildAt(i);
            if (child.getTag() == null) {
                removeViewSafely(child);
            }
        }
        mTopRightActivity.clear();
    }

    public void removeViewSafely(View activity) {
        // Image items have no web view, so only the list and overlay removal apply to them.
        QsbkWebView webView = activity.findViewById(R.id.web_view);
        if (webView != null) {
            webView.onDestroy();
            webView.destroy();
        }

        mTopRightActivity.remove(activity);
        flActivities.removeView(activity);
    }

    public void showFullActivity(String activity_url, long showTime) {
        if (isOnResume() && !isFinishing()) {
            FullScreenWebActivity.launch(getActivity(), activity_url, showTime);
        }
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        // Also bumps the generation, so URL checks still pending after detach drop their items.
        clearActivityWebViews();
    }

}
