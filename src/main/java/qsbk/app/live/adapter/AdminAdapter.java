/*
 * Lists a live room's admins in a RecyclerView and lets the viewer remove one. Each row shows the
 * item's `a` as an image, its `n` as text and its `l` as a level, plus a cancel button. Tapping
 * the button opens a confirm dialog. Confirming posts a cancel request for the room and that
 * admin. On success the row is removed, the owning AdminListDialog refreshes its title and empty
 * view, and a LiveBaseActivity host receives a User marked `isAdmin = 0`. The context must be a
 * BaseActivity, because dialog display and the saving spinner cast it to that type.
 */
package qsbk.app.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.NetworkCallback;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.SimpleDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveAdmin;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.helper.LevelHelper;
import qsbk.app.live.widget.live.AdminListDialog;

public class AdminAdapter extends RecyclerView.Adapter<AdminAdapter.ViewHolder> {
    /**
     * Held as a plain Context but cast to BaseActivity when showing dialogs, so passing any other
     * Activity fails with ClassCastException on the first tap.
     */
    private Context mContext;
    /**
     * The caller's list is stored by reference, not copied. A successful cancel removes the entry
     * from that same list, so the caller sees the shrink too.
     */
    private List<LiveAdmin> mItems;
    /**
     * Sent as the "rid" parameter of every cancel request from this adapter.
     */
    private long mLiveChatRoomId;
    /**
     * Told to refresh its title and empty view after each successful removal, so its header count
     * and empty state stay in sync with `mItems`.
     */
    private AdminListDialog mAdminListDialog;

    public AdminAdapter(AdminListDialog adminListDialog, Activity activity, List<LiveAdmin> mItems, long liveChatRoomId) {
        this.mAdminListDialog = adminListDialog;
        this.mContext = activity;
        this.mItems = mItems;
        this.mLiveChatRoomId = liveChatRoomId;
    }

    @Override
    public ViewHolder onCreateViewHolder( ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because the RecyclerView adds the row to its parent
        // itself.
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.live_admin_list_item, viewGroup, false);
        return new ViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder( ViewHolder viewHolder, final int position) {
        // Captured as final so the confirm dialog acts on the admin object bound here, not on
        // whatever sits at `position` when the request returns.
        final LiveAdmin item = mItems.get(position);
        viewHolder.ivAvatar.setImageURI(item.a);
        viewHolder.tvName.setText(item.n);
        LevelHelper.setLevelText(viewHolder.tvLv, item.l);
        // A new listener replaces the old one on every bind, so a recycled holder never keeps the
        // previous admin's handler.
        viewHolder.tvCancelAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Tracker.onClick(view);
                VdsAgent.onClick(this, view);
                // Only the positive action starts the request. The negative action just runs the
                // builder's default behaviour, so nothing is sent.
                SimpleDialog.Builder builder = new SimpleDialog.Builder(R.style.SimpleDialog) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        super.onPositiveActionClicked(fragment);
                        requestAddOrCancelAdmin(item);
                    }

                    @Override
                    public void onNegativeActionClicked(DialogFragment fragment) {
                        super.onNegativeActionClicked(fragment);
                    }
                };
                builder.message(mContext.getString(R.string.admin_cancel_hint))
                        .positiveAction(mContext.getString(R.string.setting_confirm))
                        .negativeAction(mContext.getString(R.string.setting_cancel));
                BaseActivity activity = (BaseActivity) mContext;
                AppUtils.showDialogFragment(activity, builder);
            }
        });
    }

    /**
     * `onPreExecute` shows the saving spinner, `getParams` supplies the form fields, then
     * `onSuccess` or `onFailed` reports the outcome and `onFinished` hides the spinner again.
     */
    private void requestAddOrCancelAdmin(final LiveAdmin item) {
        NetRequest.getInstance().post("https://live.api.example/user/manager/cancel", new NetworkCallback() {
            @Override
            public void onPreExecute() {
                ((BaseActivity) mContext).showSavingDialog(R.string.admin_canceling);
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // All three ids are sent as decimal strings. For example, room 12345 becomes
                // "12345".
                params.put("rid", Long.toString(mLiveChatRoomId));
                params.put("cm_uid", Long.toString(item.s_id));
                params.put("cm_source", Long.toString(item.s));
                return params;
            }

            @Override
            public void onSuccess(JSONObject response) {
                ToastUtil.Short(mContext.getString(R.string.admin_cancel_tips, item.n) );
                // Removes the item by object (`List.remove(Object)`), which works even if
                // positions shifted while the request was in flight. A full `notifyDataSetChanged`
                // follows because no index is kept.
                mItems.remove(item);
                notifyDataSetChanged();
                mAdminListDialog.refreshTitle();
                mAdminListDialog.refreshEmptyView();
                // Only a LiveBaseActivity host is told. It receives a fresh User with `origin` and
                // `originId` copied from `s` and `s_id`, and `isAdmin` 0.
                if (mContext instanceof LiveBaseActivity) {
                    User user = new User();
                    user.origin = item.s;
                    user.originId = item.s_id;
                    user.isAdmin = 0;
                    ((LiveBaseActivity) mContext).onAddOrCancelAdminSuccess(user);
                }
            }

            @Override
            public void onFinished() {
                ((BaseActivity) mContext).hideSavingDialog();
            }

            @Override
            public void onFailed(int status, String message) {
                // On failure only the server message is shown. The list and dialog are left
                // unchanged.
                ToastUtil.Short(message);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return mItems != null ? mItems.size() : 0;
    }

    /**
     * Caches the row's four views so binding avoids repeated `findViewById` calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView ivAvatar;
        public TextView tvName;
        public TextView tvLv;
        public TextView tvCancelAdmin;

        public ViewHolder(View v) {
            super(v);
            ivAvatar = v.findViewById(R.id.avatar);
            tvName = v.findViewById(R.id.tv_name);
            tvLv = v.findViewById(R.id.tv_lv);
            tvCancelAdmin = v.findViewById(R.id.tv_cancel_admin);
        }
    }
}
