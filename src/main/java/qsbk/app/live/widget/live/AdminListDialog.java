/*
 * Shows a room's admins in a bottom dialog. The list is loaded under the managers key into the
 * base class's items, which the adapter shares. Once loaded, the count in the title and the empty
 * hint are updated.
 */
package qsbk.app.live.widget.live;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import qsbk.app.live.R;
import qsbk.app.live.adapter.AdminAdapter;

/** The room's admins: loads them, each row can cancel its admin. */
public class AdminListDialog extends LiveAdminListDialog {

    private AdminAdapter mAdapter;
    private TextView mTitle;
    private View mEmpty;

    public AdminListDialog(Activity activity, long roomId) {
        super(activity, roomId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_admin_list_dialog;
    }

    @Override
    protected void initView() {
        mTitle = $(R.id.tv_title);
        mEmpty = $(R.id.tv_empty);
        RecyclerView list = $(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the same mItems list that the load fills, so notifying the adapter
        // after a load is enough to show the new rows.
        mAdapter = new AdminAdapter(this, mActivity, mItems, mRoomId);
        list.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        // Also called before the load, so the title shows a count of 0 until the list arrives.
        refreshTitle();
        load("https://live.api.example/user/manager/list", "managers", mAdapter);
    }

    @Override
    protected void onLoaded() {
        refreshTitle();
        refreshEmptyView();
    }

    public void refreshTitle() {
        mTitle.setText(getContext().getString(R.string.admin_list_title, mItems.size()));
    }

    public void refreshEmptyView() {
        mEmpty.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
