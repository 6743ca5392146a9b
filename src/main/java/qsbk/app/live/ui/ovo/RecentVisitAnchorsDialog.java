/*
 * Bottom-aligned dialog that lists the given anchors, each row showing avatar, name and state, and
 * hands a tapped row to the caller's listener after closing itself. The list and listener come in
 * through the constructor, and initView builds the adapter over that same list, so the position
 * the listener receives indexes the caller's list.
 */
package qsbk.app.live.ui.ovo;

import android.app.Activity;
import android.view.Gravity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

/**
 * The anchors shown on the pick-anchor screen lately, most recent first; a tap picks one (the
 * listener gets the position in the given list) and closes the dialog.
 */
public class RecentVisitAnchorsDialog extends BaseDialog {

    private final List<OneVsOne> mItems;
    private final BaseQuickAdapter.ExOnItemClickListener<OneVsOne> mListener;

    public RecentVisitAnchorsDialog(Activity activity, List<OneVsOne> items, BaseQuickAdapter.ExOnItemClickListener<OneVsOne> listener) {
        super(activity);
        mItems = items;
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_one_vs_one_recent_visit_dialog;
    }

    @Override
    protected void initView() {
        RecyclerView list = $(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        BaseQuickAdapter<OneVsOne, BaseViewHolder> adapter = new BaseQuickAdapter<OneVsOne, BaseViewHolder>(R.layout.live_one_vs_one_recent_visit_item, mItems) {
            @Override
            protected void convert(BaseViewHolder holder, OneVsOne item) {
                // An anchor without author data gets a null avatar URL and a null name instead of
                // a crash; the state text comes straight from the item.
                holder.setImageURI(R.id.iv_avatar, item.author != null ? item.author.headUrl : null)
                        .setText(R.id.tv_name, item.author != null ? item.author.name : null)
                        .setText(R.id.tv_state, item.state);
            }
        };
        // The dialog closes before the listener runs, so a listener that opens another screen or
        // dialog does so with this one already dismissed.
        adapter.setOnItemClickListener((a, view, position) -> {
            dismiss();
            mListener.onItemClick(adapter, view, position);
        });
        list.setAdapter(adapter);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }
}
