/*
 * Shows goods from a list of categories as one flat list. Whenever a full data change is notified,
 * the observer rebuilds the shared goods list from every category, stamping each goods with the
 * page kind and its page type. Clicks on a row, its preview or its action button look up the
 * MarketListFragment whose recycler view holds this adapter and call into it. Which call an action
 * makes depends on the page kind and the goods' page type and state.
 */
package qsbk.app.live.ui.bag;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMarketListDetail;
import qsbk.app.live.model.LiveMarketViewModel;

/**
 * The goods of the loaded categories, one row each. A row opens the goods' detail; its button
 * buys the goods (shop) or uses or takes it off (backpack), through its {@link MarketListFragment}.
 */
public class MarketListAdapter extends RecyclerView.Adapter<MarketListAdapter.GoodsHolder> {

    /**
     * Filled by collectGoods, which clears it first each time; it is the very list the caller
     * passed in, so the caller sees the same contents.
     */
    private final List<LiveMarketViewModel> mGoods;
    private final Activity mActivity;
    private final ArrayList<LiveMarketListDetail> mCategories;
    private final boolean mIsBackpackPage;

    public MarketListAdapter(List<LiveMarketViewModel> goods, Activity activity, ArrayList<LiveMarketListDetail> categories, boolean isBackpackPage) {
        mGoods = goods;
        mActivity = activity;
        mCategories = categories;
        mIsBackpackPage = isBackpackPage;
        // Only the full-change callback is handled: item-level notifications such as
        // notifyItemInserted don't rebuild the goods list.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                collectGoods();
            }
        });
    }

    /** The rows are the goods of every category, marked with the page they are shown on. */
    private void collectGoods() {
        mGoods.clear();
        MarketListFragment fragment = fragment();
        for (LiveMarketListDetail category : mCategories) {
            // A category with a null list adds nothing. Each goods gets the page kind, and its
            // page type is taken from the owning fragment when one is found, else from its own
            // category's type.
            for (LiveMarketViewModel model : category.list != null ? category.list : new ArrayList<LiveMarketViewModel>()) {
                ((LiveMarketListDetail) model).isBackpackPage = mIsBackpackPage;
                ((LiveMarketListDetail) model).pageType = fragment != null ? fragment.getPageType() : category.type;
                mGoods.add(model);
            }
        }
    }

    /** The page whose list this adapter shows. */
    private MarketListFragment fragment() {
        // Walks the fragment tree breadth-first: the copy starts with the activity's top-level
        // fragments and grows with the children of each added one, so fragments nested inside
        // pager tabs are reached.
        List<Fragment> fragments = new ArrayList<>(((FragmentActivity) mActivity).getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            // The owner is recognized by identity: the fragment whose recycler view holds this
            // very adapter.
            if (f instanceof MarketListFragment && ((MarketListFragment) f).mRefreshRecyclerView != null
                    && ((MarketListFragment) f).mRefreshRecyclerView.getAdapter() == this) {
                return (MarketListFragment) f;
            }
            if (f.isAdded()) {
                fragments.addAll(f.getChildFragmentManager().getFragments());
            }
        }
        // Reached when no fragment in the tree shows this adapter.
        return null;
    }

    @NonNull
    @Override
    public GoodsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GoodsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GoodsHolder holder, int position) {
        LiveMarketViewModel model = mGoods.get(position);
        holder.pic.setImageURI(ConfigInfoUtil.templateReplace(model.getDisplayTemplate(), model.getDisplayUrl()));
        // Falls back to the name when the title is empty or null.
        holder.title.setText(TextUtils.isEmpty(model.getTitle()) ? model.getName() : model.getTitle());
        // The backpack shows only the validity; the shop shows price and validity.
        holder.desc.setText(mIsBackpackPage ? AppUtils.getString(R.string.market_goods_valid, model.getExpireDay())
                : AppUtils.getString(R.string.market_goods_price, model.getPrice(), model.getExpireDay()));
        holder.itemView.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            fragment().showGoodsDetailInfo(model);
        });
        // Only goods whose page type is join_scene show the preview button.
        boolean canPreview = "join_scene".equals(model.getPageType());
        setVisible(holder.preview, canPreview);
        holder.preview.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            fragment().showEnterEffect(model);
        });
        int state = model.getGoodsState();
        // The button shows for states 1, 11 and 12 only: state 1 labels it buy, 12 take off, and
        // 11 use.
        setVisible(holder.action, state == 1 || state == 11 || state == 12);
        holder.action.setText(state == 1 ? R.string.market_buy : state == 12 ? R.string.market_take_off : R.string.market_use);
        holder.action.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            onAction(fragment(), model);
        });
    }

    /**
     * In the shop every action is a purchase confirmation; in the backpack the page type chooses
     * the call, join_scene toggles between take off and equip by whether the goods is in use, and
     * any type not listed goes to enableBackpackGoods.
     */
    private void onAction(MarketListFragment fragment, LiveMarketViewModel model) {
        if (!mIsBackpackPage) {
            confirmBuy(fragment, model);
        } else if ("medal".equals(model.getPageType())) {
            fragment.takeOfOrEquipMedal(model);
        } else if ("join_scene".equals(model.getPageType())) {
            if (model.isUsing()) {
                fragment.takeOffAnim(model.getId());
            } else {
                fragment.equipAnim(model.getId());
            }
        } else if ("props".equals(model.getPageType())) {
            fragment.equipNoble(model.getId());
        } else {
            fragment.enableBackpackGoods(model);
        }
    }

    /** Asks before paying; the dialog stays ("market_pay") until the purchase goes through. */
    private void confirmBuy(MarketListFragment fragment, LiveMarketViewModel model) {
        // The purchase is sent only from the positive action; the negative action makes no request
        // here.
        SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment dialog) {
                fragment.buy(model.getId(), model.getType());
            }
        };
        builder.message(AppUtils.getString(R.string.market_buy_confirm, model.getPrice(), model.getTitle()))
                .positiveAction(AppUtils.getString(R.string.market_buy))
                .negativeAction(AppUtils.getString(R.string.market_cancel));
        AppUtils.showDialogFragment((FragmentActivity) mActivity, builder, "market_pay");
    }

    /**
     * Hidden views use GONE so they free their space in the row.
     */
    private static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        VdsAgent.onSetViewVisibility(view, visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mGoods.size();
    }

    /**
     * Holds the row's views, found once per inflated row so binding doesn't search for them again.
     */
    static class GoodsHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView pic;
        final TextView title, desc, action, preview;

        GoodsHolder(View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.market_item_pic);
            title = itemView.findViewById(R.id.market_item_title);
            desc = itemView.findViewById(R.id.market_item_desc);
            action = itemView.findViewById(R.id.market_item_action);
            preview = itemView.findViewById(R.id.market_item_preview);
        }
    }
}
