package qsbk.app.live.widget.live;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import qsbk.app.live.R;
import qsbk.app.live.adapter.AdminAdapter;
import qsbk.app.live.model.LiveAdmin;

/** The room's admins (bottom sheet): loads them, each row can cancel its admin. */
public class AdminListDialog extends BaseDialog {

    private final Activity mActivity;
    private final long mRoomId;
    private final List<LiveAdmin> mItems = new ArrayList<>();
    private AdminAdapter mAdapter;
    private TextView mTitle;
    private View mEmpty;

    public AdminListDialog(Activity activity, long roomId) {
        super(activity);
        mActivity = activity;
        mRoomId = roomId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_admin_list_dialog;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected void initView() {
        mTitle = $(R.id.tv_title);
        mEmpty = $(R.id.tv_empty);
        RecyclerView list = $(R.id.recycler_view);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new AdminAdapter(this, mActivity, mItems, mRoomId);
        list.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        refreshTitle();
        NetRequest.getInstance().get("https://live.api.example/user/manager/list", new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("rid", Long.toString(mRoomId));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                List<LiveAdmin> admins = BaseResponseExKt.getListResponse(response, "managers", new TypeToken<List<LiveAdmin>>() {
                });
                mItems.clear();
                if (admins != null) {
                    mItems.addAll(admins);
                }
                mAdapter.notifyDataSetChanged();
                refreshTitle();
                refreshEmptyView();
            }
        });
    }

    public void refreshTitle() {
        mTitle.setText(getContext().getString(R.string.admin_list_title, mItems.size()));
    }

    public void refreshEmptyView() {
        mEmpty.setVisibility(mItems.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
