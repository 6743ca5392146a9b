/*
 * Fetches the lives in progress, drops the one whose author's origin id matches the call's anchor,
 * and lists the rest horizontally in a dialog over the activity that was attached when loading
 * began. The current time is saved to preferences only when that dialog is shown, and needShow
 * then stays false for the following day. loadUserRecommendAnchor does not check needShow itself.
 * The activity finishes when the dialog is dismissed, when no other lives remain or the activity
 * is already finishing, and when the request fails.
 */
package qsbk.app.live.recommend;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.adapter.RecommendAnchorAdapter;

/**
 * After a one-to-one call that did not connect, recommends anchors who are live now (at most once
 * a day): a dialog on the call screen lists them, a tap opens the live. The call screen closes with
 * the dialog, or once the lives are loaded when none show.
 */
public class UserRecommendManager {

    private static final String KEY_SHOWN_AT = "ovo_recommend_anchor_shown_at";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long INTERVAL = 24 * 60 * 60 * 1000L;

    public static boolean needShow() {
        // With nothing stored the default 0 makes the gap the whole epoch time, so the first check
        // is true; shown at T, a check at T+23h is false and one at T+25h is true.
        return System.currentTimeMillis() - PreferenceUtils.instance().getLong(KEY_SHOWN_AT, 0) > INTERVAL;
    }

    /** Loads the lives, the one of the call's anchor left out, and shows them on the call screen (on top as its call ends). */
    public static void loadUserRecommendAnchor(OneVsOne ovo) {
        // Taken before the request, so the callback finishes or covers this screen even if another
        // is on top by then.
        Activity activity = AppUtils.getInstance().getAttachedActivity();
        NetRequest.getInstance().get("https://live.app.example/v1/live/stream/in/list", new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The "feeds" list may come back null, which leaves others empty.
                List<CommonVideo> lives = BaseResponseExKt.getListResponse(response, "feeds", new TypeToken<List<CommonVideo>>() {
                });
                List<CommonVideo> others = new ArrayList<>();
                if (lives != null) {
                    for (CommonVideo live : lives) {
                        // A live is kept unless both authors are known and their origin ids are
                        // equal; a null call, call author or live author keeps it.
                        if (ovo == null || ovo.author == null || live.author == null || live.author.getOriginId() != ovo.author.getOriginId()) {
                            others.add(live);
                        }
                    }
                }
                // The time is stored only when the dialog really shows, so an empty list, a
                // failure or a closing screen does not use up the day.
                if (!others.isEmpty() && activity != null && !activity.isFinishing()) {
                    PreferenceUtils.instance().putLong(KEY_SHOWN_AT, System.currentTimeMillis());
                    show(activity, others);
                } else if (activity != null) {
                    // Also reached when the activity is already finishing, with no dialog shown.
                    activity.finish();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                if (activity != null) {
                    // A failed request closes the screen without a dialog and without storing the
                    // time.
                    activity.finish();
                }
            }
        }, "ovo_recommend_anchor", true);
    }

    private static void show(Activity activity, List<CommonVideo> lives) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xFFFFFFFF);
        int space = WindowUtils.dp2Px(12);
        content.setPadding(space, space, space, space);
        TextView title = new TextView(activity);
        title.setText(R.string.live_one_vs_one_recommend_title);
        title.setGravity(Gravity.CENTER);
        content.addView(title);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new RecommendAnchorAdapter(activity, lives));
        content.addView(list);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(content);
        // Any dismissal, by back or by touching outside, closes the call screen too.
        dialog.setOnDismissListener(d -> activity.finish());
        dialog.show();
    }
}
