/*
 * Drives a live-room mining game panel where the viewer picks a silver or gold mine, then an area
 * tab, then digs one cell of a five-column grid. A page-info request fills the config that every
 * view reads: box visibility, area lists, free-draw counts, prices and balance. Draw requests and
 * pushed game messages write item and progress data back into that same config, and the grid shows
 * it again. A notice request refreshes a scrolling record ticker on its own timer. A big prize in
 * the shown area triggers a countdown, and when the countdown ends the config is reloaded.
 */
package qsbk.app.live.widget.game.mining;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drakeet.multitype.MultiTypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import qsbk.app.core.ext.CommonExt;
import qsbk.app.core.ext.RecyclerViewExtKt;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.stat.StatServiceHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.web.ui.FullScreenWebActivity;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.core.widget.imagepicker.recyclerview.ItemClickSupport;
import qsbk.app.core.widget.recyclerview.SimpleItemDecoration;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGameMessage;
import qsbk.app.live.model.LiveGameMiningUpdateMessage;
import qsbk.app.live.model.LiveGameMiningUpdateMessageContent;
import qsbk.app.live.model.LiveUser;
import qsbk.app.live.stat.GameStat;
import qsbk.app.live.widget.game.GameView;

public class MiningGameView extends GameView implements EmptyPlaceholderView.OnEmptyClickListener {

    private static final String TAG = "MiningGameView";

    /**
     * Values a caller may store in mChangeBoxId to ask for the gold or silver mine on the next
     * config load.
     */
    public static int CLICK_GOLD = 1;
    public static int CLICK_SILVER = 2;

    /**
     * Static, so it is shared by every instance; it is read and reset to -1 only when a config
     * load succeeds and both mine types exist.
     */
    public static int mChangeBoxId = -1;

    private MiningTextSwitcher mTextSwitcher;

    private RecyclerView mRecyclerView;
    private MiningGameAdapter mAdapter;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place and
     * never replaced.
     */
    private List<MiningConfig.MineItem> mItems;

    private View mItemBox1;
    private View mItemBox2;

    private TextView tvFreeCount;
    private EmptyPlaceholderView mEmptyView;

    /**
     * Starts empty so isEmpty-driven branches (progress bar, retry view, first-load defaults)
     * apply until the first successful load replaces it.
     */
    private MiningConfig mConfig = new MiningConfig();
    /**
     * Holds the mine_tp of the selected box. The starting value 1 matches the first box's starting
     * tag until a config load retags the boxes.
     */
    private int mBoxId = 1;

    private MiningNotice mMiningNotice;
    /**
     * Seconds between notice refreshes, replaced by the server's itv_ts.
     */
    private int mRefreshNoticeInterval = 60;

    /**
     * Blocks overlapping config loads; it is cleared in onSuccess and onFailed.
     */
    private boolean isInRequest;
    private boolean mDrawingMine = false;
    /**
     * Groups draw stats into one session; created lazily and set back to null on box switch, big
     * reward, config load and panel close.
     */
    private UUID mStatGameId;

    private View containerTab;
    private View ivTab;

    //挖矿弹窗
    private MiningDrawTipsDialog mTipsDialog;
    private BaseDialog mResultDialog;

    //挖矿区域
    private RecyclerView mTabLayout;
    private MultiTypeAdapter mTabAdapter;

    //当前挖矿区域
    private MineInfoDataSet mGoldDataSet;
    private MineInfoDataSet mSilverDataSet;
    /**
     * Each mine type keeps its own area index, so switching boxes returns to the area last picked
     * there.
     */
    private int mGoldAreaIndex = 0;
    private int mSilverAreaIndex = 0;

    public MiningGameView(Context context) {
        super(context);
    }

    public MiningGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MiningGameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.game_mining;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        onUpdateBalance(
                AppUtils.getInstance().getUserInfoProvider().getBalance(),
                AppUtils.getInstance().getUserInfoProvider().getPackageCoin()
        );
        mTextSwitcher = findViewById(R.id.text_switcher);
        // Tapping any ticker line opens the same history page as the history button.
        mTextSwitcher.setCallback(position -> launchHistory());

        containerTab = findViewById(R.id.container_tab);
        ivTab = findViewById(R.id.iv_tab);

        mItemBox1 = findViewById(R.id.item_box_1);
        // Starting tags are placeholders; onLoadConfig replaces them with the real mine_tp of the
        // silver and gold areas.
        mItemBox1.setTag(1);
        mItemBox1.setOnClickListener(this);
        mItemBox2 = findViewById(R.id.item_box_2);
        mItemBox2.setTag(2);
        mItemBox2.setOnClickListener(this);

        mItems = new ArrayList<>();
        mAdapter = new MiningGameAdapter(getContext(), mItems);
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击挖宝物
                toDrawMine(String.valueOf(id), position);
            }
        });

        mRecyclerView = findViewById(R.id.mine_items);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        clearBalanceSwitchBg();
        tvFreeCount = findViewById(R.id.tv_free_count);
        tvFreeCount.setOnClickListener(this);
        mEmptyView = findViewById(R.id.empty);

        //挖矿区域tab
        mTabLayout = findViewById(R.id.tl_mining_area);
        findViewById(R.id.tv_history).setOnClickListener(this);

        mTabAdapter = new MultiTypeAdapter();
        mTabAdapter.register(MineInfoWrapper.class, new MiningGameTabItemViewDelegate());

        mTabLayout.addItemDecoration(new SimpleItemDecoration(getContext(), LinearLayoutManager.HORIZONTAL, (int) CommonExt.getDp(13), Color.TRANSPARENT));
        mTabLayout.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        mTabLayout.setAdapter(mTabAdapter);

        // Only the index of the currently shown mine type is changed, and only for a real new
        // position, so re-tapping the selected tab redraws without counting as an area change for
        // the exposure stat.
        ItemClickSupport.addTo(mTabLayout).setOnItemClickListener((recyclerView, position, v) -> {
            boolean shouldLoadItems = false;
            boolean isGoldMine = isGoldMine(mBoxId);
            if (isGoldMine) {
                if (mGoldAreaIndex != position && position >= 0) {
                    mGoldAreaIndex = position;
                    shouldLoadItems = true;
                }
            } else {
                if (mSilverAreaIndex != position && position >= 0) {
                    mSilverAreaIndex = position;
                    shouldLoadItems = true;
                }
            }

            getDataSet().select(position);
            RecyclerViewExtKt.extNotify(mTabLayout);
            //加载items
            onUpdateGameItems(false, shouldLoadItems);

            hideCountDown();

        });
    }

    /**
     * Points the tab adapter at the area list of whichever mine type mBoxId now selects.
     */
    private void updateTabData() {
        mTabAdapter.setItems(getDataSet().getDataList());
        RecyclerViewExtKt.extNotify(mTabLayout);
    }


    @Override
    public void onClick(final View v) {
        // A tap on the box that is already selected does nothing; otherwise the new tag becomes
        // mBoxId and the grid, tabs and indicator are rebuilt for that mine type.
        if (v.getId() == R.id.item_box_1 || v.getId() == R.id.item_box_2) {
            int tag = (int) v.getTag();
            if (this.mBoxId != tag) {
                this.mBoxId = tag;
                mItemBox1.setSelected(false);
                mItemBox2.setSelected(false);
                v.setSelected(true);
                resetStatGameId();
                onUpdateGameItems(true, false);
                //更新数据
                updateTabData();
                //更新指示器
                updateBoxIndicator();
                hideCountDown();
            }
        } else if (v.getId() == R.id.tv_history) {
            //挖矿历史
            launchHistory();

        } else if (v.getId() == R.id.btn_help) {
            //帮助页面
            FullScreenWebActivity.launch(mActivity, isGoldMine(mBoxId) ? "https://static.app.example/appWebPage/mining/gold.html" : "https://static.app.example/appWebPage/mining/silver.html");

        } else if (v.getId() == R.id.btn_mvp) {
            String my_url = mConfig.my_url;
            if (!TextUtils.isEmpty(my_url)) {
                // Appends with "&" when the base already has a query, else "?", so a base like
                // page?x=1 becomes page?x=1&mine_tp=2.
                String url = my_url + (my_url.contains("?") ? "&" : "?") + "mine_tp=" + mBoxId;
                FullScreenWebActivity.launch(mActivity, url);
            }

        } else if (v.getId() == R.id.tv_free_count) {
            // An empty server text falls back to a built-in string resource.
            String freeToast = isGoldMine(mBoxId) ? mConfig.g_free_toast : mConfig.s_free_toast;
            if (TextUtils.isEmpty(freeToast)) {
                ToastUtil.Short(R.string.live_game_mining_use_shovel_tips);
            } else {
                ToastUtil.Short(freeToast);
            }

        } else {
            super.onClick(v);
        }
    }

    /**
     * 切换金矿，银矿，指示器的变化
     */
    private void updateBoxIndicator() {
        // The indicator only moves when both boxes are shown; with one box hidden there is nothing
        // to slide between.
        if (mItemBox1.getVisibility() == View.VISIBLE &&
                mItemBox2.getVisibility() == View.VISIBLE) {

            boolean isGoldMine = isGoldMine(mBoxId);

            // Travel distance is the free width less a 12dp inset. For a 300px container, a 140px
            // indicator and 36px for 12dp, it slides 124px: 0 to 124 for gold, 124 to 0 for
            // silver.
            int dis = containerTab.getWidth() - ivTab.getWidth() - WindowUtils.dp2Px(12);

            float from = isGoldMine ? 0 : dis;
            float to = isGoldMine ? dis : 0;

            ObjectAnimator.ofFloat(ivTab, View.TRANSLATION_X, from, to)
                    .setDuration(400L)
                    .start();
        }
    }

    private void launchHistory() {
        String big_url = mConfig.big_url;
        if (!TextUtils.isEmpty(big_url)) {
            // Sends the area number, not the tab index, via currentArea, which falls back to index
            // + 1 when no area is loaded.
            String url = big_url + (big_url.contains("?") ? "&" : "?") + "mine_tp=" + mBoxId + "&area_idx=" + this.currentArea();
            FullScreenWebActivity.launch(mActivity, url);
        }
    }

    /**
     * Refills the grid from the selected area of the selected mine type, leaving it empty when
     * that area is missing or has no items. The exposure stat fires only when the caller reports a
     * box or area change.
     */
    private void onUpdateGameItems(boolean boxChanged, boolean areaChanged) {
        boolean isGoldMine = this.isGoldMine(mBoxId);
        mItems.clear();

        MiningConfig.MineInfo mineInfo = getMineInfo();
        if (mineInfo != null && mineInfo.items != null) {
            mItems.addAll(mineInfo.items);
        }

        mAdapter.setMineType(isGoldMine);
        mAdapter.notifyDataSetChanged();

        if (mMiningNotice != null) {
            mTextSwitcher.setTexts(isGoldMine ? mMiningNotice.g_records : mMiningNotice.s_records);
        }

        this.onUpdateFreeCount();
        if (boxChanged || areaChanged) {
            GameStat.statMiningPageExpose(areaStat(mBoxId));
        }
    }

    /**
     * Builds both data sets lazily the first time either is missing, so a switch to the other mine
     * type finds its set ready.
     */
    private MineInfoDataSet getDataSet() {
        boolean isGoldMine = isGoldMine(mBoxId);
        if (mGoldDataSet == null || mSilverDataSet == null) {
            updateTabDataSet();
        }
        return isGoldMine ? mGoldDataSet : mSilverDataSet;
    }

    /**
     * Reuses the existing set objects and reloads them with the current area lists and saved
     * indices, so callers holding a set see the new data.
     */
    private void updateTabDataSet() {
        if (mGoldDataSet == null) {
            mGoldDataSet = new MineInfoDataSet();
        }
        mGoldDataSet.setData(getGoldAreas(), mGoldAreaIndex);

        if (mSilverDataSet == null) {
            mSilverDataSet = new MineInfoDataSet();
        }
        mSilverDataSet.setData(getSilverAreas(), mSilverAreaIndex);
    }

    private void onUpdateFreeCount() {
        boolean isGoldMine = isGoldMine(mBoxId);
        int freeCount = isGoldMine ? mConfig.g_free_cnt : mConfig.s_free_cnt;

        tvFreeCount.setCompoundDrawablesWithIntrinsicBounds(isGoldMine ? R.drawable.live_game_mining_shovel_gold : R.drawable.live_game_mining_shovel_silver, 0, 0, 0);
        tvFreeCount.setText(String.format("免费挖矿次数: %d", freeCount));
        // INVISIBLE rather than GONE keeps the label's space in the layout when no free draws
        // remain.
        tvFreeCount.setVisibility(freeCount <= 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The cost dialog appears only when no free draws are left and the per-type preference,
     * defaulting to true, still allows it. The configured cost is then passed on as the stat
     * price; free draws pass 0.
     */
    private void toDrawMine(final String mine_idx, int position) {
        final boolean isGoldMine = isGoldMine(mBoxId);
        int freeCount = isGoldMine ? mConfig.g_free_cnt : mConfig.s_free_cnt;

        if (freeCount <= 0 && PreferenceUtils.instance().getBoolean(String.format("live_game_mining_show_%s_draw_tips", isGoldMine ? "gold" : "silver"), true)) {
            String costTips = isGoldMine ? mConfig.g_cost_tips : mConfig.s_cost_tips;
            int cost = isGoldMine ? mConfig.g_cost : mConfig.s_cost;
            mTipsDialog = new MiningDrawTipsDialog(mActivity, isGoldMine, costTips, cost);
            final int price = cost;
            mTipsDialog.setOnConfirmBtnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDrawMine(mine_idx, price);
                }
            });
            mTipsDialog.show();

        } else {
            onDrawMine(mine_idx, 0);
        }
    }

    /**
     * Order matters: the activity check, then the in-flight guard, then the round check. The flag
     * is set before the round check, so that early return must clear it again.
     */
    private void onDrawMine(String mine_idx, final int price) {
        if (mActivity == null) return;
        if (mDrawingMine) {
            ToastUtil.Short(R.string.request_committing);
            return;
        }
        mDrawingMine = true;

        MiningConfig.MineInfo mineInfo = this.getMineInfo();
        long round_id = mineInfo != null ? mineInfo.round_id : 0l;
        // A missing area or a zero round id means there is no round to draw in, so no request is
        // sent.
        if (round_id == 0) {
            mDrawingMine = false;
            return;
        }
        // Area, round and area object are captured now, so a response arriving after a tab switch
        // still updates the area that was dug.
        final int area = getMineInfo().area;
        final long roundId = round_id;
        final MiningConfig.MineInfo drawnInfo = mineInfo;
        NetRequest.getInstance().post("https://live.app.example/mine/draw", new Callback() {

            @Override
            public void onSuccess(BaseResponse response) {
                MiningDrawResult drawResult = BaseResponseExKt.getResponse(response, new TypeToken<MiningDrawResult>() {
                });
                if (drawResult != null) {
                    // Both free counts come back from the server, so the label is right even if it
                    // is now showing the other mine type.
                    mConfig.s_free_cnt = drawResult.s_free_cnt;
                    mConfig.g_free_cnt = drawResult.g_free_cnt;
                    onUpdateFreeCount();

                    MiningConfig.MineItem drawItem = drawResult.draw_item;
                    if (drawItem != null) {
                        drawItem.a = area;
                        MiningConfig.MineInfo mineInfo = drawnInfo;
                        if (mineInfo != null && mineInfo.items != null) {
                            for (int i = 0; i < mineInfo.items.size(); i++) {
                                MiningConfig.MineItem item = mineInfo.items.get(i);
                                // Cells are matched by their i field, not by list position; only
                                // the first match is updated.
                                if (item.i == drawItem.i) {
                                    item.g = drawItem.g;
                                    item.gi = drawItem.gi;
                                    break;
                                }
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                        // Shows the prize name followed by x and the count, for example a name N
                        // with count 3 shows as Nx3.
                        ToastUtil.Short(String.format("%sx%d", drawItem.n, drawItem.c));
                    }

                    mConfig.coin = drawResult.coin;
                    mConfig.package_coin = drawResult.package_coin;
                    // The shared user balance is updated too, so other screens reading the
                    // provider see the post-draw coins.
                    AppUtils.getInstance().getUserInfoProvider().setBalance(mConfig.coin, mConfig.package_coin);
                    onUpdateBalance(mConfig.coin, mConfig.package_coin);

                    statMine(drawResult, price);
                }
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mine_tp", mBoxId + "");
                params.put("mine_idx", mine_idx);
                if (mActivity != null) {
                    params.put("room_id", String.valueOf(mActivity.getRoomId()));
                }
                params.put("round_id", String.valueOf(roundId));
                //0钻石，否则1
                params.put("coin_type", isUsingDiamond() ? "0" : "1");
                params.put("area", getMineInfo().area + "");

                return params;
            }

            @Override
            public void onFinished() {
                mDrawingMine = false;
            }

            @Override
            public void onFailed(int code, String errString) {
                // For codes -295 and -294 the config is reloaded before the error is shown.
                if (code == -295 || code == -294) {
                    onLoadConfig(false);
                }

                // Code -275 leads to the pay dialog in diamond mode or a fixed string otherwise;
                // every other code, or a missing activity, shows the server text.
                if (code == -275 && mActivity != null) {
                    if (isUsingDiamond()) {
                        mActivity.showToPayDialog();
                    } else {
                        ToastUtil.Short(R.string.game_without_like);
                    }
                } else {
                    ToastUtil.Short(errString);
                }
                mDrawingMine = false;
            }
        }, "lottery_draw", true);
    }

    private MiningConfig.MineInfo getMineInfo() {
        return getMineInfo(mBoxId);
    }

    /**
     * Returns the area at the saved index only when the list exists and the index is in range;
     * otherwise null, which callers treat as no data.
     */
    private MiningConfig.MineInfo getMineInfo(int boxId) {
        boolean isGoldMine = isGoldMine(boxId);
        if (isGoldMine) {
            List<MiningConfig.MineInfo> goldAreas = getGoldAreas();
            if (goldAreas != null && goldAreas.size() > mGoldAreaIndex && mGoldAreaIndex >= 0) {
                return goldAreas.get(mGoldAreaIndex);
            }
        } else {
            List<MiningConfig.MineInfo> silverAreas = getSilverAreas();
            if (silverAreas != null && silverAreas.size() > mSilverAreaIndex && mSilverAreaIndex >= 0) {
                return silverAreas.get(mSilverAreaIndex);
            }
        }
        return null;
    }

    private List<MiningConfig.MineInfo> getGoldAreas() {
        return mConfig.g_mine_info_all;
    }

    private List<MiningConfig.MineInfo> getSilverAreas() {
        return mConfig.s_mine_info_all;
    }

    /**
     * Ignored while a countdown is already showing, so rapid big-prize messages do not stack.
     * After a one-second delay it starts a four-unit countdown.
     */
    public void showDrawBigReward(final LiveUser user, final MiningConfig.MineItem mineItem) {
        final View containerCountDown = findViewById(R.id.container_count_down);
        if (mActivity == null || mineItem == null || containerCountDown.getVisibility() == View.VISIBLE) {
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                containerCountDown.setVisibility(View.VISIBLE);
                MiningGameView.this.duration = 4;
                zoomInCountDownTimer();
                // The result dialog is only shown to a live, resumed activity, and any older one
                // is dismissed first so only one exists.
                if (mActivity != null && !mActivity.isFinishing() && mActivity.isOnResume) {
                    if (mResultDialog != null && mResultDialog.isShowing()) {
                        mResultDialog.dismiss();
                    }
                    mResultDialog = new MiningDrawResultDialog(mActivity, user, mineItem);
                    mResultDialog.setCanceledOnTouchOutside(false);
                    mResultDialog.show();
                    resetStatGameId();
                }
            }
        }, 1000);
    }

    /**
     * Ending the countdown hides it and reloads the config, which brings in the state after the
     * big prize.
     */
    @Override
    protected void doCountDownFinish() {
        View containerCountDown = findViewById(R.id.container_count_down);
        if (containerCountDown != null) {
            containerCountDown.setVisibility(View.GONE);
        }
        if (mActivity != null) {
            onLoadConfig(false);
        }
    }

    @Override
    public void showContent() {
        super.showContent();
        // Each time the panel opens, the area indices are reset from the server's defaults and the
        // notice polling is restarted.
        onLoad(true);
    }

    private void onLoad(boolean initAreaIndex) {
        onLoadConfig(initAreaIndex);
        onLoadNotices();
    }

    /**
     * Runs once at a time; a call made while a load is in flight is dropped, not queued. With
     * initAreaIndex true the saved area indices are replaced by the server's initial ones.
     */
    private void onLoadConfig(final boolean initAreaIndex) {
        if (isInRequest) return;
        isInRequest = true;
        NetRequest.getInstance().get("https://live.app.example/mine/page/info", new Callback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", String.valueOf(mActivity.getRoomId()));
                return params;
            }

            @Override
            public void onPreExecute() {
                // The spinner is shown only when nothing has loaded yet, so later reloads refresh
                // silently over the current content.
                if (mConfig.isEmpty()) {
                    mEmptyView.showProgressBar();
                }
            }

            @Override
            public void onSuccess(BaseResponse response) {
                isInRequest = false;
                // Read before mConfig is replaced, since isEmpty on the new object would no longer
                // say whether this is the first load.
                boolean isFirst = mConfig.isEmpty();
                MiningConfig data = BaseResponseExKt.getResponse(response, new TypeToken<MiningConfig>() {
                });
                if (data != null) {
                    mConfig = data;
                    updateTabDataSet();

                    int show_g = mConfig.show_g;
                    //第2位控制银矿显示，第1位控制金矿显示
                    mItemBox1.setVisibility((show_g & (1 << 1)) == (1 << 1) ? ViewGroup.VISIBLE : ViewGroup.GONE);
                    mItemBox2.setVisibility((show_g & (1 << 0)) == (1 << 0) ? ViewGroup.VISIBLE : ViewGroup.GONE);

                    MiningConfig.MineInfo firstSilverInfo = mConfig.firstSilverInfo();
                    if (firstSilverInfo != null) {
                        mItemBox1.setTag(firstSilverInfo.mine_tp);
                        resetStatGameId();
                    }

                    MiningConfig.MineInfo firstGoldInfo = mConfig.firstGoldInfo();
                    if (firstGoldInfo != null) {
                        mItemBox2.setTag(firstGoldInfo.mine_tp);
                    }

                    // On first load the view defaults to silver. If the silver box is hidden, the
                    // gold box loses its left margin and is clicked, which switches to gold
                    // through onClick.
                    if (isFirst) {
                        //第一次进来就默认中进入银矿,没有银矿就进来金矿
                        if (firstSilverInfo != null) {
                            mBoxId = firstSilverInfo.mine_tp;
                        }
                        if (mItemBox1.getVisibility() == View.GONE) {
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mItemBox2.getLayoutParams();
                            layoutParams.leftMargin = 0;
                            mItemBox2.performClick();
                        }
                    }

                    //指示器恢复默认态
                    mItemBox1.setSelected(false);
                    mItemBox2.setSelected(false);
                    if (firstSilverInfo != null && firstGoldInfo != null) {
                        boolean hasSync = false;
                        // Applies and then clears a pending gold/silver request left in the static
                        // field, for example CLICK_GOLD selects the gold mine_tp. The indicator
                        // only animates when such a request was used.
                        if (mChangeBoxId != -1) {
                            if (mChangeBoxId == CLICK_GOLD) {
                                mBoxId = firstGoldInfo.mine_tp;
                            } else {
                                mBoxId = firstSilverInfo.mine_tp;
                            }
                            mChangeBoxId = -1;
                            hasSync = true;
                        }
                        if (hasSync) {
                            updateBoxIndicator();
                        }

                        if (mBoxId == firstSilverInfo.mine_tp) {
                            mItemBox1.setSelected(true);
                        } else {
                            mItemBox2.setSelected(true);
                        }
                    }

                    if (initAreaIndex) {

                        mGoldAreaIndex = data.initIndexOfGold();
                        mSilverAreaIndex = data.initIndexOfSilver();
                        updateTabDataSet();
                    }
                    // The first load or an area reset counts as a box change for the exposure
                    // stat, and an area reset also counts as an area change.
                    onUpdateGameItems(initAreaIndex || isFirst, initAreaIndex);

                    updateTabData();

                    long coin = mConfig.coin;
                    long package_coin = mConfig.package_coin;

                    AppUtils.getInstance().getUserInfoProvider().setBalance(coin, package_coin);
                    onUpdateBalance(coin, package_coin);
                }
                // The loading view is hidden even if the response had no usable data.
                mEmptyView.hide();
            }

            @Override
            public void onFailed(int code, String errString) {
                isInRequest = false;
                // The retry view replaces content only when nothing was ever loaded; its tap
                // reloads with area reset.
                if (mConfig.isEmpty()) {
                    mEmptyView.setEmptyTextAndAction(R.string.live_load_fail, MiningGameView.this);
                }
            }

        });
    }

    /**
     * Gold is decided by matching the first gold area's mine_tp. Before any config loads this is
     * always false, so every box is treated as silver.
     */
    private boolean isGoldMine(int mine_tp) {
        MiningConfig.MineInfo firstGoldInfo = mConfig.firstGoldInfo();
        return firstGoldInfo != null && firstGoldInfo.mine_tp == mine_tp;
    }

    @Override
    public void loadGameData(LiveGameMessage gameMessage) {
        if (!(gameMessage instanceof LiveGameMiningUpdateMessage)) {
            return;
        }
        LiveGameMiningUpdateMessageContent content = (LiveGameMiningUpdateMessageContent) gameMessage.getLiveMessageContent();

        // The area is looked up by the message's r field. An unknown area means the local config
        // is stale, so it is reloaded.
        MiningConfig.MineInfo mineInfo = mConfig.getInfoById(content.r);
        if (mineInfo != null) {
            mineInfo.process_bar = content.pb;
            RecyclerViewExtKt.extNotify(mTabLayout);
            List<MiningConfig.MineItem> items = mineInfo.items;

            int index = content.i;

            // The pushed fields are written into the config even while the panel is hidden, so the
            // next display is current.
            if (items != null && index < items.size()) {
                MiningConfig.MineItem item = items.get(index);
                if (item != null) {
                    item.g = content.g;
                    item.gi = content.p;
                    item.n = content.n;
                    item.c = content.c;
                    item.big = content.b;

                    if (!this.isContentVisible()) {
                        return;
                    }

                    // A message for the shown mine type redraws the grid. A big prize there pops
                    // the reward only if it is in the shown area; a big prize in the other type
                    // only reloads the config.
                    if (content.t == mBoxId) {
                        mAdapter.notifyDataSetChanged();
                        if (content.a == this.currentArea() && item.big == 1) {
                            showDrawBigReward(content.u, item);
                        }

                    } else {
                        if (item.big == 1) {
                            onLoadConfig(false);
                        }
                    }

                }
            }
        } else {
            onLoadConfig(false);
        }

    }

    private int currentAreaIndex() {
        return boxAreaIndex(mBoxId);
    }

    private int boxAreaIndex(int boxId) {
        boolean isGoldMine = isGoldMine(boxId);
        return isGoldMine ? mGoldAreaIndex : mSilverAreaIndex;
    }

    private int currentArea() {
        return boxArea(mBoxId);
    }

    /**
     * Falls back to index + 1 when the area is not loaded, so tab index 0 is reported as area 1.
     */
    private int boxArea(int boxId) {
        MiningConfig.MineInfo mineInfo = this.getMineInfo(boxId);
        if (mineInfo != null) {
            return mineInfo.area;
        }
        return this.boxAreaIndex(boxId) + 1;
    }

    private void onLoadNotices() {
        // Cancels any pending refresh before requesting, so repeated calls never run two polling
        // chains at once.
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
        NetRequest.getInstance().get("https://live.app.example/mine/draw/bigrecord", new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                mMiningNotice = BaseResponseExKt.getResponse(response, new TypeToken<MiningNotice>() {
                });
                if (mMiningNotice != null) {
                    mRefreshNoticeInterval = mMiningNotice.itv_ts;
                    mTextSwitcher.setTexts(isGoldMine(mBoxId) ? mMiningNotice.g_records : mMiningNotice.s_records);
                }
            }

            @Override
            public void onFinished() {
                // While the content is visible and not released (removed from its container), the
                // next refresh is rescheduled whether the request succeeded or not. The interval is
                // itv_ts in seconds, so the default 60 becomes 60000 ms, and an itv_ts of 0
                // reschedules with no delay.
                if (isContentVisible() && isAttachedToWindow()) {
                    mHandler.postDelayed(mRefreshNoticeRunnable, mRefreshNoticeInterval * 1000);
                }
            }


        }, "notices", true);
    }

    private Runnable mRefreshNoticeRunnable = new Runnable() {
        public void run() {
            onLoadNotices();
        }
    };

    @Override
    protected void onBalanceSwitchClick() {
        super.onBalanceSwitchClick();
        onUpdateBalance(
                AppUtils.getInstance().getUserInfoProvider().getBalance(),
                AppUtils.getInstance().getUserInfoProvider().getPackageCoin()
        );
    }

    @Override
    public void updateBalance(long balance, long packageCoin) {

    }

    /**
     * Diamond mode clamps negatives to 0. Package mode skips negative values and leaves the
     * previous text shown.
     */
    private void onUpdateBalance(long balance, long packageCoin) {
        if (isUsingDiamond()) {
            if (balance <= 0) {
                balance = 0;
            }
            tvBalance.setText(String.valueOf(balance));
        } else {
            if (packageCoin >= 0) {
                tvBalance.setText(String.valueOf(packageCoin));
            }
        }
    }

    @Override
    public void hideContent() {
        super.hideContent();
        // Stops notice polling, tells the server the page closed, and starts a new stat session
        // for the next opening.
        mHandler.removeCallbacks(mRefreshNoticeRunnable);

        NetRequest.getInstance().post("https://live.app.example/mine/page/exit", new NetworkCallback(), "game_mining_close", true);
        this.resetStatGameId();
    }

    @Override
    public void hide() {
        // Dismisses both dialogs so neither outlives the hidden panel.
        super.hide();
        if (mTipsDialog != null && mTipsDialog.isShowing()) {
            mTipsDialog.dismiss();
            mTipsDialog = null;
        }

        if (mResultDialog != null && mResultDialog.isShowing()) {
            mResultDialog.dismiss();
            mResultDialog = null;
        }
    }

    @Override
    public void onEmptyClick(View view) {
        onLoadConfig(true);
    }

    @Override
    public void release() {
        super.release();
        mHandler.removeCallbacks(mRefreshNoticeRunnable);
    }

    private void statMine(MiningDrawResult drawResult, int price) {
        if (drawResult == null) {
            StatServiceHelper.d(TAG, "statMine: result is null, return");
            return;
        }
        MiningConfig.MineItem mineItem = drawResult.draw_item;
        if (mActivity == null || mineItem == null) {
            StatServiceHelper.d(TAG, "statMine: mActivity or mineItem is null, return");
            return;
        }
        int cost = drawResult.cost;
        // A server cost of 0 falls back to the configured price of the current mine type.
        if (cost == 0) {
            //返回的cost为0时使用配置的价格
            cost = isGoldMine(mBoxId) ? mConfig.g_cost : mConfig.s_cost;
        }

        // The cell index is sent 1-based, and the area label joins the mine type name with the
        // area number from the drawn item.
        GameStat.statStone(
                mActivity.getAnchor(),
                isGoldMine(mBoxId) ? "金矿" : "银矿",
                mineItem.i + 1,
                cost,
                mineItem.g,
                mineItem.n,
                getStatGameId(),
                mineItem.c,
                (isGoldMine(mBoxId) ? "金矿" : "银矿") + mineItem.a + "号"
        );
    }

    /**
     * Every draw until the next reset shares this id, tying them into one stat session.
     */
    private String getStatGameId() {
        if (mStatGameId == null) {
            mStatGameId = UUID.randomUUID();
        }
        return mStatGameId.toString();
    }

    public void resetStatGameId() {
        StatServiceHelper.d(TAG, "resetStatGameId() called");
        mStatGameId = null;
    }

    public String areaStat(int boxId) {
        boolean isGoldMine = isGoldMine(boxId);
        // Builds the mine type label with the area number, so gold area 3 gives the gold label
        // followed by 3; the same fallback as boxArea applies.
        return isGoldMine ? String.format("金矿%s号", "" + this.boxArea(boxId)) : String.format("银矿%s号", "" + this.boxArea(boxId));
    }

    /**
     * The container may be absent from the layout, so a null view is skipped.
     */
    private void hideCountDown() {
        View containerCountDown = findViewById(R.id.container_count_down);
        if (containerCountDown != null) {
            containerCountDown.setVisibility(View.GONE);
        }
    }
}
