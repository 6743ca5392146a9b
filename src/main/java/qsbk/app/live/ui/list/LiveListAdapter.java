/*
 * Single-type adapter for live rooms, where every item is drawn by a LiveItemProvider built with
 * the adapter's discover type. Taps are forwarded to an AdapterView-style listener, then reported
 * as a user click event.
 */
package qsbk.app.live.ui.list;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.adapter.base.multi.delegate.MultipleItemRvAdapter;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.stat.StatServiceHelper;

public class LiveListAdapter extends MultipleItemRvAdapter<CommonVideo, BaseViewHolder> {

    public static final int TYPE_LIVE = 0x10001;
    private AdapterView.OnItemClickListener mListener;
    private final String mDiscoverType;// 发现列表类型

    public LiveListAdapter(List<CommonVideo> data, String discoverType) {
        super(data);
        mDiscoverType = discoverType;
        finishInitialize();
        // The three-argument lambda goes to the base adapter's listener; it forwards to the
        // four-argument listener held by the local overload, and only for a non-null item.
        setOnItemClickListener((adapter, view, position) -> {
            CommonVideo live = getItem(position);
            if (live != null) {
                delegateItemClick(adapter, view, position);
                // 用户点击
                StatServiceHelper.get().onUserClickEvent(live.author, mDiscoverType);
            }
        });
    }

    private void delegateItemClick(BaseQuickAdapter<CommonVideo, BaseViewHolder> adapter, View view, int position) {
        if (mListener != null) {
            // No parent view exists here, so null and an id of 0 are passed; listeners can rely
            // only on view and position.
            mListener.onItemClick(null, view, position, 0);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void registerItemProvider() {
        mProviderDelegate.registerProvider(new LiveItemProvider(mDiscoverType));
    }

    @Override
    protected int getViewType(CommonVideo item) {
        return TYPE_LIVE;// 视频直播
    }
}
