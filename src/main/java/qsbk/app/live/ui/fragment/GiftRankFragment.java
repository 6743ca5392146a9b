/*
 * Shows one gift rank list built from its arguments. newInstance packs type, anchor, room flag,
 * period and an optional pinned entry into a bundle; initView unpacks them and binds the pinned
 * entry; initData sets up the refreshing list, which requests the rank with type, period and, for
 * one room, the anchor's id. List rows and the pinned entry share bindRank, and forceRefreshIfNeed
 * refreshes only while the list has no data.
 */
package qsbk.app.live.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.CollectionHelper;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.model.GiftRankData;
import qsbk.app.live.ui.helper.LevelHelper;

/**
 * One gift rank list: senders (type 1) or receivers (type 2) over a period (1 day, 2 week, 3 month),
 * overall or for one anchor's room, with the anchor's own entry pinned below the list when given.
 * A row opens the user's page. It loads when first shown.
 */
public class GiftRankFragment extends BaseFragment {

    public static final int TYPE_SEND = 1;
    public static final int TYPE_RECEIVE = 2;

    private static final String ARG_TYPE = "type";
    private static final String ARG_ANCHOR = "anchor";
    private static final String ARG_FROM_LIVE_ROOM = "from_live_room";
    private static final String ARG_PERIOD = "period";
    private static final String ARG_ANCHOR_RANK = "anchor_rank";

    private RefreshRecyclerView<GiftRankData> mRefreshRecyclerView;
    private int mType;
    private User mAnchor;
    private boolean mFromLiveRoom;
    private int mPeriod;
    private GiftRankData mAnchorRank;

    /**
     * @param anchor       the room's anchor for the rank of one room, null for the overall rank
     * @param fromLiveRoom shown inside a live room: rows then don't mark who is live
     */
    public static GiftRankFragment newInstance(int type, User anchor, boolean fromLiveRoom, int period, GiftRankData anchorRank) {
        GiftRankFragment fragment = new GiftRankFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        // The anchor and the pinned entry travel as Serializable values; null is accepted for
        // either.
        args.putSerializable(ARG_ANCHOR, anchor);
        args.putBoolean(ARG_FROM_LIVE_ROOM, fromLiveRoom);
        args.putInt(ARG_PERIOD, period);
        args.putSerializable(ARG_ANCHOR_RANK, anchorRank);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gift_rank_fragment;
    }

    @Override
    protected void initView() {
        Bundle args = getArguments();
        // A missing type falls back to senders; a missing period reads as 0.
        mType = args.getInt(ARG_TYPE, TYPE_SEND);
        mAnchor = (User) args.getSerializable(ARG_ANCHOR);
        mFromLiveRoom = args.getBoolean(ARG_FROM_LIVE_ROOM);
        mPeriod = args.getInt(ARG_PERIOD);
        mAnchorRank = (GiftRankData) args.getSerializable(ARG_ANCHOR_RANK);
        mRefreshRecyclerView = findViewById(R.id.refresher);

        View anchorRankView = findViewById(R.id.gift_rank_anchor);
        // The pinned row stays hidden when no entry was passed; otherwise it is bound with the
        // same code as the list rows.
        anchorRankView.setVisibility(mAnchorRank != null ? View.VISIBLE : View.GONE);
        if (mAnchorRank != null) {
            // Wraps the included row view in a holder so bindRank can fill it like an adapter row.
            bindRank(new BaseViewHolder(anchorRankView), mAnchorRank);
        }
    }

    @Override
    protected void initData() {
        // The tag differs between senders and receivers, e.g. gift_rank_1 and gift_rank_2.
        mRefreshRecyclerView.setRefreshTag("gift_rank_" + mType);
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshLogicListener<GiftRankData>() {
            @Override
            public RecyclerView.Adapter<?> getAdapter(List<GiftRankData> data) {
                BaseQuickAdapter<GiftRankData, BaseViewHolder> adapter = new BaseQuickAdapter<GiftRankData, BaseViewHolder>(R.layout.item_gift_rank, data) {
                    @Override
                    protected void convert(BaseViewHolder helper, GiftRankData item) {
                        bindRank(helper, item);
                    }
                };
                adapter.setOnItemClickListener((a, view, position) -> {
                    // When no item is found at the clicked position, the click does nothing.
                    GiftRankData item = CollectionHelper.get(data, position);
                    if (item != null) {
                        // Builds a minimal user from the rank entry, with the same value in both
                        // id fields, to open that user's page.
                        User user = new User();
                        user.id = item.getUid();
                        user.platformId = item.getUid();
                        user.name = item.n;
                        AppUtils.getInstance().getUserInfoProvider().toUserPage(getActivity(), user);
                    }
                });
                return adapter;
            }

            @Override
            public String getRequestUrl() {
                return "https://live.app.example/v1/live/gift/rank";
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                params.put("type", String.valueOf(mType));
                params.put("period", String.valueOf(mPeriod));
                // The anchor id is sent only for one room's rank; the overall rank sends just type
                // and period.
                if (mAnchor != null) {
                    params.put("anchor_id", mAnchor.getPlatformIdStr());
                }
                return params;
            }

            @Override
            public List<GiftRankData> onSuccess(BaseResponse response) {
                // The entries are read from the response's feeds field.
                return BaseResponseExKt.getListResponse(response, "feeds", new TypeToken<List<GiftRankData>>() {
                });
            }
        });
    }

    private void bindRank(BaseViewHolder helper, GiftRankData item) {
        // The live mark depends on both the entry being live and the list being shown outside a
        // live room.
        helper.setText(R.id.gift_rank_tv_rank, String.valueOf(item.r))
                .setImageURI(R.id.gift_rank_avatar, item.getAvatarUrl())
                .setText(R.id.gift_rank_tv_name, item.n)
                .setText(R.id.gift_rank_tv_score, String.valueOf(item.s))
                .setGone(R.id.gift_rank_tv_live, item.live && !mFromLiveRoom);
        // Receivers get the anchor level text, senders the user level text.
        if (mType == TYPE_RECEIVE) {
            LevelHelper.setAnchorLevelText(helper.getView(R.id.gift_rank_tv_level), item.l, true);
        } else {
            LevelHelper.setLevelText(helper.getView(R.id.gift_rank_tv_level), item.l);
        }
    }

    /** Loads the list the first time it is shown. */
    @Override
    public void forceRefreshIfNeed() {
        // Refreshes only once the view exists and holds no data, so returning to a loaded tab
        // doesn't reload it.
        if (mRefreshRecyclerView != null && mRefreshRecyclerView.isDataEmpty()) {
            mRefreshRecyclerView.forceRefresh();
        }
    }
}
