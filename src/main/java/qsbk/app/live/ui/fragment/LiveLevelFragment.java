/*
 * Shows the signed-in user's experience level, progress toward the next level and a row of level
 * privileges, in a user or anchor variant that the subclass chooses through isUserRole. initView
 * binds the views, lets the subclass fill the upgrade-way views and the local privilege defaults,
 * and attaches a list adapter over mPrvEntities. That list stays empty until initData's response
 * fills it with remote privileges or, when there are none, with the local defaults. Two floating
 * panels, the privilege help panel and a per-item description bubble, share mCurrIntroView so that
 * only one is shown at a time, and a touch-down anywhere on the root container hides it.
 */
package qsbk.app.live.ui.fragment;

import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.model.LevelPrv;
import qsbk.app.core.net.NetworkRequestBuilder;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.live.R;
import qsbk.app.live.utils.FontUtils;
import qsbk.app.live.widget.ExpProgressView;

/**
 * Subclasses supply isUserRole, provideMaxLevel, initUpgradeWayView and initLevelPrvEntities; the
 * role decides which response keys are read and which logo is shown.
 */
public abstract class LiveLevelFragment extends BaseFragment implements View.OnTouchListener {
    private static final String TAG = "LiveLevelFragment";

    private TextView mBigCurrLvTv, mCurrLvTv, mNextLvTv, mProgressTv;
    private LinearLayout mPrvRootView;
    /**
     * The floating panel currently shown, or null; hideCurrIntroView only acts through this field,
     * so a panel made visible must be stored here to be dismissed by a tap.
     */
    private View mLogoView, mCurrIntroView;
    private FrameLayout mPrvIntroContainer;
    private ExpProgressView mProgressView;
    private RecyclerView mRecyclerView;
    private FrameLayout mPrvDescContainer;
    private TextView mPrvDescTextView;
    /**
     * Level from the last successful response, 0 until then; convertLocalPrvItem compares against
     * it to choose the unlocked or locked icon.
     */
    private int mCurrLevel;
    private GestureDetectorCompat mGestureDetector;


    /**
     * Fallback privilege rows, copied into mPrvEntities only when the response carries no
     * privilege list; protected so subclasses can fill it.
     */
    protected final List<LevelPrvEntity> mLocalPrvEntities = new ArrayList<>();
    /**
     * Backing list handed to the adapter in initView; it is cleared and refilled in place so the
     * adapter keeps working on the same list object.
     */
    private final List<LevelPrvEntity> mPrvEntities = new ArrayList<>();


    /**
     * Hides and forgets the shown panel, returning true only if one was shown; the gesture
     * listener returns this from onDown, so a touch is consumed only when it closed a panel.
     */
    private boolean hideCurrIntroView() {
        if (mCurrIntroView != null) {
            mCurrIntroView.setVisibility(View.INVISIBLE);
            VdsAgent.onSetViewVisibility(mCurrIntroView, View.INVISIBLE);
            mCurrIntroView = null;
            return true;
        }
        return false;
    }

    /**
     * 是否是主播角色栏目
     */
    protected boolean isAnchorRole() {
        return !isUserRole();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_level_fragment;
    }


    /**
     * Must run first in initView, since every later step and the subclass's initUpgradeWayView use
     * the fields bound here.
     */
    private void bindView() {
        mLogoView = findViewById(R.id.live_level_frag_v_logo);
        mBigCurrLvTv = findViewById(R.id.live_level_frag_tv_big_curr_lv);
        mCurrLvTv = findViewById(R.id.live_level_frag_tv_curr_lv);
        mNextLvTv = findViewById(R.id.live_level_frag_tv_next_lv);
        mProgressView = findViewById(R.id.live_level_frag_exp);
        mProgressTv = findViewById(R.id.live_level_frag_tv_progress);

        mUpgradeWayOfLeftIconIv = findViewById(R.id.live_level_frag_upgrade_way_left_iv_icon);
        mUpgradeWayOfLeftTitleTv = findViewById(R.id.live_level_frag_upgrade_way_left_tv_title);
        mUpgradeWayOfLeftContentTv = findViewById(R.id.live_level_frag_upgrade_way_left_tv_content);

        mUpgradeWayOfRightIconIv = findViewById(R.id.live_level_frag_upgrade_way_right_iv_icon);
        mUpgradeWayOfRightTitleTv = findViewById(R.id.live_level_frag_upgrade_way_right_tv_title);
        mUpgradeWayOfRightContentTv = findViewById(R.id.live_level_frag_upgrade_way_right_tv_content);

        mPrvRootView = findViewById(R.id.live_level_frag_ll_prv_root);
        mRecyclerView = findViewById(R.id.live_level_frag_rv_prv);
        mPrvIntroContainer = findViewById(R.id.live_level_frag_fl_prv_intro);
        mPrvDescContainer = findViewById(R.id.live_level_frag_fl_prv_desc);
        mPrvDescTextView = findViewById(R.id.live_level_frag_tv_prv_desc);
    }

    @Override
    protected void initView() {
        bindView();
        // The anchor starts with the unused logo; initData swaps in the active one once the
        // anchor's level is at least 1.
        int logoResId = isUserRole() ? R.drawable.live_exp_mark : R.drawable.live_exp_mark_anchor_unused;
        mLogoView.setBackgroundResource(logoResId);

        // The help panel does not go through hideCurrIntroView, so the previously shown panel is
        // hidden here directly before the help panel takes its place in mCurrIntroView.
        findViewById(R.id.live_level_frag_iv_prv_question).setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            if (mCurrIntroView != null) {
                mCurrIntroView.setVisibility(View.INVISIBLE);
                VdsAgent.onSetViewVisibility(mCurrIntroView, View.INVISIBLE);
            }
            mPrvIntroContainer.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(mPrvIntroContainer, View.VISIBLE);
            mCurrIntroView = mPrvIntroContainer;
        });

        // Called after bindView so subclasses can fill the bound upgrade-way views, and the local
        // defaults are prepared before the list is attached.
        initUpgradeWayView();
        initLevelPrvEntities();
        mRecyclerView.setAdapter(new BaseQuickAdapter<LevelPrvEntity, BaseViewHolder>(R.layout.item_prv_list, mPrvEntities) {
            @Override
            protected void convert(BaseViewHolder helper, LevelPrvEntity item) {
                convertPrvItem(helper, item);
            }
        });
        // The detector must exist before the touch listener is set, since onTouch forwards every
        // event to it; making the root clickable lets it keep receiving the rest of a gesture
        // after the touch-down.
        mGestureDetector = new GestureDetectorCompat(getActivity(), new SingleTapGestureListener());
        FrameLayout rootView = findViewById(R.id.live_level_frag_fl_container);
        rootView.setClickable(true);
        rootView.setOnTouchListener(this);
    }


    /**
     * Binds one row from the remote privilege when present, otherwise from the local defaults; for
     * the user role it then attaches a click that fills and positions the description bubble over
     * the tapped item.
     */
    protected void convertPrvItem(BaseViewHolder helper, LevelPrvEntity item) {
        if (item == null) {
            return;
        }

        LevelPrv rp = item.remotePrv;
        if (rp != null) {
            convertRemotePrvItem(helper, rp);
        } else {
            convertLocalPrvItem(helper, item);
        }

        if (isAnchorRole()) {
            //主播角色时，暂时不实现特权显示
            return;
        }

        helper.setOnClickListener(R.id.prv_item_ll_root, v -> {
            VdsAgent.lambdaOnClick(v);
            // The remote desc wins when non-empty; otherwise defDescResId is used, which for an
            // entity built from a remote privilege is still the level_waiting default.
            String desc = (item.remotePrv != null
                    && !TextUtils.isEmpty(item.remotePrv.desc)) ? item.remotePrv.desc : getString(item.defDescResId);
            mPrvDescTextView.setText(desc);
            final FrameLayout.LayoutParams mlp = (FrameLayout.LayoutParams) mPrvDescContainer.getLayoutParams();

            // The bubble takes the tapped item's width before its height is read, since a new
            // width and text can change that height.
            mlp.width = v.getWidth();
            mPrvDescContainer.setLayoutParams(mlp);

            // Deferred with post so the height is read after the new text and width have had a
            // chance to be laid out. The top margin puts the bubble's bottom edge 12dp below the
            // item's top; e.g. root top 400, list top 60, item top 0, bubble height 100 and 12dp
            // as 36px give 396.
            mPrvDescContainer.post(() -> {
                mlp.topMargin = mPrvRootView.getTop()
                        + mRecyclerView.getTop()
                        + v.getTop() - mPrvDescContainer.getHeight() + WindowUtils.dp2Px(12);
                mlp.leftMargin = mPrvRootView.getLeft() + mRecyclerView.getLeft() + v.getLeft();
                mPrvDescContainer.setLayoutParams(mlp);
                // Hiding first and then storing the bubble keeps mCurrIntroView pointing at the
                // single visible panel.
                hideCurrIntroView();
                mPrvDescContainer.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mPrvDescContainer, View.VISIBLE);
                mCurrIntroView = mPrvDescContainer;
            });
        });
    }

    /**
     * The icon is unlocked when mCurrLevel is at least defLevel, and a level of 0 or below shows
     * the level_waiting text instead of LV.n; e.g. defLevel 5 with mCurrLevel 3 shows LV.5 with
     * the locked icon.
     */
    protected void convertLocalPrvItem(BaseViewHolder helper, LevelPrvEntity item) {
        int level = item.defLevel;
        String name = getString(item.defNameResId);
        String levelTips = level > 0 ? "LV.".concat(String.valueOf(level)) : getString(R.string.level_waiting);
        int icon = mCurrLevel >= level ? item.defIconResId : item.defUnuseIconResId;
        helper.setImageResource(R.id.prv_item_iv_icon, icon)
                .setText(R.id.prv_item_tv_name, name)
                .setText(R.id.prv_item_tv_level, levelTips);
    }

    protected void convertRemotePrvItem(BaseViewHolder helper, LevelPrv rp) {
        int level = rp.level;
        String name = rp.name;
        String levelTips = level > 0 ? "LV.".concat(String.valueOf(level)) : getString(R.string.level_waiting);
        // The icon URL goes through ConfigInfoUtil's template replacement before loading, and the
        // result is stored back into the model.
        rp.iconUrl = ConfigInfoUtil.templateReplace(rp.template, rp.iconUrl);
        helper.setImageURI(R.id.prv_item_iv_icon, rp.iconUrl)
                .setText(R.id.prv_item_tv_name, name)
                .setText(R.id.prv_item_tv_level, levelTips);
    }

    @Override
    protected void initData() {
        // Without a signed-in user no request is made and the views keep their layout defaults.
        if (AppUtils.getInstance().getUserInfoProvider().getUser() == null) {
            LogUtils.d(TAG, "initData: user is null, return");
            return;
        }

        NetworkRequestBuilder.url("https://live.example/user/expr")
                .method(0)
                .lifecycle(this)
                .params("user_id", UserInfoProviderHelper.getUserIdStr())
                .onSuccess(new NetworkRequestBuilder.OnSuccessCallback() {
                    @Override
                    public void run(BaseResponse response) {
                        // A non-zero err leaves every view and the list unchanged.
                        if (response.getSimpleDataInt("err") != 0) {
                            LogUtils.w(TAG, "initData:::onSuccess: err != 0, return");
                            return;
                        }

                        // The user and anchor roles read level, current and maximum experience
                        // from different response keys.
                        mCurrLevel = response.getSimpleDataInt(isUserRole() ? "l" : "la");
                        int curr = response.getSimpleDataInt(isUserRole() ? "e" : "ea");
                        int max = response.getSimpleDataInt(isUserRole() ? "a" : "eb");

                        if (isAnchorRole()) {
                            int logoIcon = mCurrLevel >= 1 ? R.drawable.live_exp_mark_anchor
                                    : R.drawable.live_exp_mark_anchor_unused;
                            mLogoView.setBackgroundResource(logoIcon);
                        }

                        mBigCurrLvTv.setTypeface(FontUtils.getBloggerSansFontBold());
                        // The large label never shows level 0: 0 becomes LV.1 while the small
                        // current label shows LV.0. The next-level label is capped by
                        // provideMaxLevel, so with a max of 30 a level of 30 shows LV.30 on both
                        // sides.
                        mBigCurrLvTv.setText("LV.".concat(String.valueOf(mCurrLevel == 0 ? 1 : mCurrLevel)));
                        mCurrLvTv.setText("LV.".concat(String.valueOf(mCurrLevel)));
                        mNextLvTv.setText("LV.".concat(String.valueOf(Math.min(mCurrLevel + 1, provideMaxLevel()))));
                        mProgressView.setMax(max);
                        mProgressView.setProgress(curr);
                        mProgressTv.setText(String.valueOf(curr) + "/" + max);

                        // Cleared before parsing, so a response without privileges falls back to
                        // the local defaults instead of keeping the previous rows.
                        mPrvEntities.clear();
                        List<LevelPrv> prvs = BaseResponseExKt.getListResponse(response, isUserRole() ? "upriv" : "apriv", new TypeToken<List<LevelPrv>>() {
                        });
                        if (prvs != null && !prvs.isEmpty()) {
                            for (LevelPrv prv : prvs) {
                                mPrvEntities.add(new LevelPrvEntity(prv));
                            }
                        }
                        if (mPrvEntities.isEmpty()) {
                            mPrvEntities.addAll(mLocalPrvEntities);
                        }
                        // The adapter already holds mPrvEntities, so a full refresh shows the new
                        // rows and the icon states that depend on the new mCurrLevel.
                        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                    }
                }).request();
    }


    ///////////////左侧特权与右侧特权/////////////////////
    /**
     * 左侧内容
     */
    protected ImageView mUpgradeWayOfLeftIconIv;
    protected TextView mUpgradeWayOfLeftTitleTv;
    protected TextView mUpgradeWayOfLeftContentTv;
    /**
     * 右侧内容
     */
    protected ImageView mUpgradeWayOfRightIconIv;
    protected TextView mUpgradeWayOfRightTitleTv;
    protected TextView mUpgradeWayOfRightContentTv;

    /**
     * 提升等级方式的UI
     */
    protected abstract void initUpgradeWayView();

    ////////////////// 初始化特权信息 /////////////////////////////

    /**
     * 初始化特权信息
     */
    protected abstract void initLevelPrvEntities();

    /**
     * One privilege row, either wrapping a remote LevelPrv, which convertPrvItem prefers, or
     * holding local defaults set through the chainable setters.
     */
    protected static class LevelPrvEntity {
        int defLevel, defIconResId, defUnuseIconResId, defNameResId;
        int defDescResId = R.string.level_waiting;
        LevelPrv remotePrv;


        public LevelPrvEntity() {
        }

        public LevelPrvEntity(LevelPrv remotePrv) {
            this.remotePrv = remotePrv;
        }

        public LevelPrvEntity setDefLevel(int defLevel) {
            this.defLevel = defLevel;
            return this;
        }

        public LevelPrvEntity setDefIconResId(int defIconResId) {
            this.defIconResId = defIconResId;
            return this;
        }

        public LevelPrvEntity setDefUnuseIconResId(int defUnuseIconResId) {
            this.defUnuseIconResId = defUnuseIconResId;
            return this;
        }

        public LevelPrvEntity setDefNameResId(int defNameResId) {
            this.defNameResId = defNameResId;
            return this;
        }

        public LevelPrvEntity setDefDescResId(int defDescResId) {
            this.defDescResId = defDescResId;
            return this;
        }
    }

    /**
     * 目前最大等级，由子类决定
     *
     * @return 最大等级
     */
    protected abstract int provideMaxLevel();

    /**
     * 是用户，还是主播
     */
    protected abstract boolean isUserRole();


    /**
     * Only the touch-down matters: a touch anywhere on the root closes the shown panel.
     */
    private class SingleTapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return hideCurrIntroView();
        }
    }


    /**
     * Returns the detector's result, so the touch-down is consumed only when it closed a panel;
     * otherwise the clickable root handles the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }
}
