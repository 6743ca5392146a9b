/*
 * Specializes the live websocket presenter for the broadcasting side. It requests a server address
 * from a create endpoint instead of select, and only does so once a stream id and a user are
 * present. It sends the user id, the stream id and a fixed filter value, and it sends the address
 * request through the shared NetRequest post call.
 */
package qsbk.app.live.presenter.websocket;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;

public class LivePushWebSocketPresenter extends LiveWebSocketPresenter {

    public LivePushWebSocketPresenter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected boolean checkGetWebSocketServerIpParams() {
        return !TextUtils.isEmpty(mActivity.mLiveStreamId) && mActivity.mUser != null;
    }

    @Override
    protected Map<String, String> getWebSocketRequestParams() {
        final Map<String, String> params = new HashMap<>();
        params.put("userID", mActivity.mUser.getOriginIdStr());
        params.put("streamID", mActivity.mLiveStreamId);
        params.put("filter", "None");
        return params;
    }

    @Override
    protected void executeNetworkRequest(String hostUrl, Callback callback, String method, boolean isGet) {
        // isGet is handed to post unchanged, so this subclass has no separate get path.
        NetRequest.getInstance().post(hostUrl, callback, method, isGet);
    }

    @Override
    protected String getWebSocketServerIpUrl() {
        return "https://live.example/create";
    }
}
