/*
 * Base for bottom dialogs that load a list of a room's people. load fetches the list for the room
 * id, replaces mItems with it and notifies the given adapter. It then calls the onLoaded hook so
 * the subclass can refresh its own views.
 */
package qsbk.app.live.widget.live;

import android.app.Activity;
import android.view.Gravity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.model.LiveAdmin;

/** A bottom dialog listing a room's people (admins, emcee seats) loaded by the room's id. */
public abstract class LiveAdminListDialog extends BaseDialog {

    protected final Activity mActivity;
    protected final long mRoomId;
    protected final List<LiveAdmin> mItems = new ArrayList<>();

    public LiveAdminListDialog(Activity activity, long roomId) {
        super(activity);
        mActivity = activity;
        mRoomId = roomId;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    /** Loads the list under key from the url (param rid) into the items and the adapter, then calls onLoaded. */
    protected void load(String url, String key, RecyclerView.Adapter<?> adapter) {
        NetRequest.getInstance().get(url, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Every request carries the room id as the rid parameter.
                params.put("rid", Long.toString(mRoomId));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                List<LiveAdmin> list = BaseResponseExKt.getListResponse(response, key, new TypeToken<List<LiveAdmin>>() {
                });
                // The items are replaced rather than appended, so a repeated load does not
                // duplicate rows. A missing list leaves the items empty.
                mItems.clear();
                if (list != null) {
                    mItems.addAll(list);
                }
                // The adapter is notified before onLoaded, so the list is already refreshed when
                // the subclass updates its title or empty view.
                adapter.notifyDataSetChanged();
                onLoaded();
            }
        });
    }

    /**
     * Runs only after a successful load; by default it does nothing.
     */
    protected void onLoaded() {
    }
}
