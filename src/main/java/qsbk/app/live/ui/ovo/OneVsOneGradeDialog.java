/*
 * Shows a full-screen rating dialog after a one-on-one call. It lists the peer's avatar, name and
 * follow button, the call duration and a combined coupon-plus-gift total, and lets the user choose
 * one to five stars. Unless the constructor's caller flag is set, it also shows per-star tag lists
 * fetched from the server and preloaded in initData. Submit stays disabled until a star is picked.
 * It then posts the star count and a bitmask of the selected tags, records stat events and closes.
 * Back and outside touches don't close it, so it closes on success, on a handful of error codes,
 * or when dismissed from code.
 */
package qsbk.app.live.ui.ovo;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.arouter.UserFollowService;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.stat.QbStatService;
import qsbk.app.core.stat.StatServiceHelper;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.DateUtil;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.stat.OvoStat;
import qsbk.app.live.widget.LabelBreakLayout;

public class OneVsOneGradeDialog extends BaseDialog implements View.OnClickListener, LabelBreakLayout.OnLabelClickListener {
    /**
     * Zero means no star chosen yet; clickGrade sets it to a value from 1 to 5.
     */
    private int mStar = 0;//选择的星级数
    private final int NUM_GRADE_STAR = 5;//全部5星级

    private FrameAnimationView mFollow;
    private SimpleDraweeView mAvatar;
    private TextView mName;
    private TextView mReport;
    private TextView mTalkTime;
    private TextView mDiamond;
    private TextView mPayUnit;
    private TextView mPayTitle;
    private TextView mPayDesc;
    private TextView mGradeDesc;
    private TextView mSubmit;
    private ScrollView mScrollView;
    private LabelBreakLayout mLabelBreakLayout;
    private View mBottomPart;
    /**
     * Tag lists keyed by star count, filled by loadLabels; still null until a response arrives.
     */
    private Map<Integer, List<String>> mLabels;

    /**
     * The entry at index i is the view for star i+1; initView adds them in that order.
     */
    private ArrayList<View> mGradeIVs;
    private boolean isVideoCallType;
    private String mCallRole;
    private User mUser;
    private long mRoundId;
    private long mCallDuration;
    private long mCouponCount;
    private long mGiftCount;
    private boolean isAnchor;

    public OneVsOneGradeDialog(Context context, boolean videoType, long roundId, boolean caller, User user, long duration, long coupon, long gift) {
        super(context, R.style.SimpleDialog_Fullscreen_Translucent);
        mGradeIVs = new ArrayList<>(NUM_GRADE_STAR);
        isVideoCallType = videoType;
        mRoundId = roundId;
        // Takes the constructor's caller argument; when true, the wording is swapped and the tag
        // section is hidden.
        isAnchor = caller;
        mUser = user;
        mCallDuration = duration;
        mCouponCount = coupon;
        mGiftCount = gift;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_one_vs_one_grade_dialog;
    }

    @Override
    protected void initView() {
        AppUtils.addSupportForTransparentStatusBar(findViewById(R.id.container));
        mFollow = $(R.id.fav_follow);
        mAvatar = $(R.id.iv_avatar);
        mName = $(R.id.tv_name);
        mReport = $(R.id.tv_report);
        mTalkTime = $(R.id.tv_talk_time);
        mDiamond = $(R.id.tv_diamond);
        mPayUnit = $(R.id.tv_pay_unit);
        mPayTitle = $(R.id.tv_pay_title);
        mPayDesc = $(R.id.tv_pay_desc);
        mGradeDesc = $(R.id.tv_grade_desc);
        mSubmit = $(R.id.tv_submit);
        mScrollView = $(R.id.scrollView);
        mBottomPart = $(R.id.bottom_part);

        mGradeIVs.add($(R.id.iv_grade_1));
        mGradeIVs.add($(R.id.iv_grade_2));
        mGradeIVs.add($(R.id.iv_grade_3));
        mGradeIVs.add($(R.id.iv_grade_4));
        mGradeIVs.add($(R.id.iv_grade_5));
        for (int i = 0; i < NUM_GRADE_STAR; i++) {
            mGradeIVs.get(i).setOnClickListener(this);
        }
        mLabelBreakLayout = $(R.id.tv_grade_container);
        mLabelBreakLayout.setOnLabelClickListener(this);

        mReport.setOnClickListener(this);
        mSubmit.setOnClickListener(this);

        // mStar is still 0 here, so this disables submit until a star is chosen.
        onLabelClick(null);
    }

    @Override
    protected void initData() {
        if (isAnchor) {
            // Replaces the live_anchor string inside the layout's grade text with the live_user
            // string.
            mGradeDesc.setText(mGradeDesc.getText().toString()
                    .replace(AppUtils.getString(R.string.live_anchor), AppUtils.getString(R.string.live_user)));
        }
        updateFollowUI();
        requestUserInfo();
        if (!isAnchor) {
            // Preloads the tag lists without touching the layout, so that a later star click can
            // show them from the cache.
            loadLabels(true);
        }
        updateCallData(mCallDuration, mCouponCount, mGiftCount);
    }

    private void updateFollowUI() {
        mAvatar.setImageURI(mUser.headUrl);
        mName.setText(mUser.name);
        if (mUser.isFollow()) {
            mFollow.setImageResource(R.drawable.live_one_vs_one_follow);
            mFollow.setOnClickListener(null);
        } else {
            // When not yet followed, loads the follow animation frames and sets it to play once
            // and hold its last frame; followAnchor starts it.
            mFollow.setFramesInAssets("one_vs_one_follow");
            mFollow.setOnClickListener(this);
            mFollow.loop(false);
            mFollow.setFillAfter(true);
            mFollow.setImageResource(R.drawable.live_one_vs_one_unfollow);
        }
    }

    private void requestUserInfo() {
        NetRequest.getInstance().get("https://api.host.example/user/info", new NetworkCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (mUser != null) {
                    params.put("query_source", mUser.getOriginStr());
                    params.put("query_source_id", mUser.getOriginIdStr());
                }
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                // optString keeps the current name and avatar when the response lacks them, but
                // optBoolean resets is_follow to false when that key is missing.
                mUser.name = response.optString("name", mUser.name);
                mUser.headUrl = response.optString("avatar", mUser.headUrl);
                mUser.isFollow = response.optBoolean("is_follow");
                updateFollowUI();
            }
        });
    }

    private void loadLabels(final boolean requestOnly) {
        NetRequest.getInstance().get("https://api.host.example/v1/onematch/marklabel", new Callback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (mUser != null) {
                    params.put("query_source", mUser.getOriginStr());
                    params.put("query_source_id", mUser.getOriginIdStr());
                }
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                mLabels = BaseResponseExKt.getResponse(response,"data",new TypeToken<Map<Integer, List<String>>>(){});
                if (!requestOnly && mLabels != null) {
                    // Only a load started by a star click applies the tags for the current star;
                    // the preload just fills the cache.
                    mLabelBreakLayout.setLabels(mLabels.get(mStar));
                }
            }
        }, "ovo_grade_labels" , requestOnly);
    }

    public void updateCallData(long duration, long coupon, long gift) {
        mTalkTime.setText(DateUtil.formatDuration(duration));
        // Shows the sum of coupon and gift, for example 30 and 20 give "50", while the description
        // below is formatted with the gift count alone.
        mDiamond.setText(String.valueOf(coupon + gift));
        if (isAnchor) {
            mPayUnit.setText(R.string.live_one_vs_one_talk_coupon);
            mPayTitle.setText(R.string.live_one_vs_one_talk_income);
            // For the anchor side, the diamond word in the consumption template is swapped for the
            // coupon word before the gift count is formatted in.
            String replace = getContext().getString(R.string.live_one_vs_one_talk_consumption_desc).replace(getContext().getString(R.string.live_one_vs_one_talk_diamond), getContext().getString(R.string.live_one_vs_one_talk_coupon));
            mPayDesc.setText(String.format(replace, gift));
        } else {
            mPayDesc.setText(String.format(getContext().getString(R.string.live_one_vs_one_talk_consumption_desc), gift));
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.iv_grade_1) {
            clickGrade(1);
        } else if (v.getId() == R.id.iv_grade_2) {
            clickGrade(2);
        } else if (v.getId() == R.id.iv_grade_3) {
            clickGrade(3);
        } else if (v.getId() == R.id.iv_grade_4) {
            clickGrade(4);
        } else if (v.getId() == R.id.iv_grade_5) {
            clickGrade(5);
        } else if (v.getId() == R.id.fav_follow) {
            followAnchor();
        } else if (v.getId() == R.id.tv_report) {
            showReport();
        } else if (v.getId() == R.id.tv_submit) {
            submit();
        }
    }

    private void showReport() {
        OneVsOneReportDialog dialog = new OneVsOneReportDialog(getContext(), mRoundId, mUser);
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);
    }

    private void followAnchor() {
        // Nothing happens if the follow service can't be resolved.
        UserFollowService provider = ARouter.getInstance().navigation(UserFollowService.class);
        if (provider != null) {
            provider.followOrCancel(mUser,
                    () -> {
                        // start animation
                        mFollow.play();
                        mFollow.setClickable(false);
                    },
                    null,
                    (code, error) -> {
                        mFollow.setClickable(true);
                        mFollow.setImageResource(R.drawable.live_one_vs_one_unfollow);
                    },
                    null);
        }
    }

    private void clickGrade(int star) {
        mStar = star;
        for (int i = 0; i < NUM_GRADE_STAR; i++) {
            // Selects the first star views up to the chosen count, so star 3 selects indices 0, 1
            // and 2.
            mGradeIVs.get(i).setSelected(i < star);
        }
        String content = null;
        switch (mStar) {
            case 1:
                content = "非常不满意";
                break;
            case 2:
                content = "有点不满意";
                break;
            case 3:
                content = "一般满意";
                break;
            case 4:
                content = "比较满意";
                break;
            case 5:
                content = "非常满意";
                break;
        }
        ((TextView) findViewById(R.id.tv_grade)).setText(content);

        if (!isAnchor) {
            mLabelBreakLayout.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility((View) mLabelBreakLayout, View.VISIBLE);
            // Uses the cached tag lists when the preload has finished; otherwise it fetches them
            // with requestOnly false, so the response fills the layout.
            if (mLabels != null) {
                mLabelBreakLayout.setLabels(mLabels.get(mStar));
            } else {
                loadLabels(false);
            }
        } else {
            // INVISIBLE rather than GONE keeps the layout space, so the dialog doesn't shift for
            // the anchor side.
            mLabelBreakLayout.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility((View) mLabelBreakLayout, View.INVISIBLE);
        }

        onLabelClick(null);
    }

    @Override
    public void onLabelClick(String tag) {
        // The tag argument is ignored; submit is enabled exactly when a star has been chosen.
        mSubmit.setEnabled(mStar > 0);
    }

    /**
     * Packs the selected tags into bits in list order, with the first tag as the most significant
     * bit. For tags [A,B,C] with A and C selected, the result is 0b101 = 5. The result is 0 with
     * no star, no cached tags or no list for that star, and only the last 32 tags fit in the int.
     */
    private int getGradeNum() {
        int num = 0;
        if (mStar > 0) {
            if (mLabels != null) {
                List<String> labels = mLabels.get(mStar);
                if (labels != null) {
                    List<String> selectedLabels = mLabelBreakLayout.getSelectedLabels();
                    for (int i = 0; i < labels.size(); i++) {
                        num <<= 1;
                        if (selectedLabels.contains(labels.get(i))) {
                            num += 1;
                        }
                    }
                }
            }
        }
        return num;
    }

    private void submit() {
        NetRequest.getInstance().post("https://api.host.example/v1/onematch/user/mark", new NetworkCallback() {

            // Computed once when the callback is created at submit time, so the request parameters
            // and the stat events carry the same mask.
            private final int gradeNum = getGradeNum();

            @Override
            public void onPreExecute() {
                // The saving dialog is only shown when the dialog's base context is a
                // BaseActivity; onFinished hides it under the same check.
                if (getBaseContext() instanceof BaseActivity) {
                    ((BaseActivity) getBaseContext()).showSavingDialog();
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("round_id", String.valueOf(mRoundId));
                if (mUser != null) {
                    params.put("to_id", String.valueOf(mUser.getOriginId()));
                    params.put("to_source", String.valueOf(mUser.getOrigin()));
                }
                params.put("score", String.valueOf(mStar));
                // The comment parameter carries the tag bitmask as a decimal string, not free
                // text.
                params.put("comment", String.valueOf(gradeNum));
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                ToastUtil.Short(R.string.request_committed);

                QbStatService.onEvent("1v1_grade", mRoundId, mStar, gradeNum);

                StatServiceHelper.get().onCallGradeEvent(mUser, isAnchor, mRoundId, mStar, gradeNum, null);

                // mCallRole is null unless setCallRole was called before submitting.
                OvoStat.statOvoGrade(mUser, mRoundId, mCallRole, mStar, mLabelBreakLayout.getSelectedLabels());

                dismiss();
            }

            @Override
            public void onFailed(int error, String message) {
                // Shows the server message, or the bare error code when there is no message; only
                // the listed codes also close the dialog, and other failures leave it open for
                // another try.
                ToastUtil.Short(TextUtils.isEmpty(message) ? String.valueOf(error) : message);
                if (error == -501 || error == -502 || error == -503 || error == -504 || error == -531) {
                    dismiss();
                }
            }

            @Override
            public void onFinished() {
                if (getBaseContext() instanceof BaseActivity) {
                    ((BaseActivity) getBaseContext()).hideSavingDialog();
                }
            }

        }, "ovo_grade", true);
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key so the dialog can't be closed without submitting.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void setCallRole(String role) {
        mCallRole = role;
    }
}
