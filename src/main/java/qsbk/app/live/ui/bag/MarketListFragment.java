/*
 * A fragment that shows one page of live-room market or backpack goods and sends the goods actions
 * the list offers: buying, equipping, taking off and previewing. newInstance stores the endpoint
 * URL and a backpack flag in the arguments, and initData reads them back before it builds the
 * refresh logic. The list is parsed by a hand-written JSON converter and shown through
 * MarketListAdapter. Every successful action request either calls forceRefresh on the same
 * RefreshRecyclerView so the list shows the new state, or updates the coin balance, or both.
 */
package qsbk.app.live.ui.bag;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.io.EOFException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.EnterAnim;
import qsbk.app.core.model.User;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.convert.Convert;
import qsbk.app.core.net.convert.QSGsonConvert;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.GiftResHelper;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveEnterMessageContent;
import qsbk.app.live.model.LiveMarketListDetail;
import qsbk.app.live.model.LiveMarketViewModel;
import qsbk.app.live.model.LiveUser;

public class MarketListFragment extends BaseFragment {

    /**
     * Endpoint the list loads from, read from the arguments in initData; getPageType and
     * takeOfOrEquipMedal also check it, and it stays null if the fragment was created without
     * arguments.
     */
    String url;
    /**
     * Passed to MarketListAdapter so one adapter can draw either the backpack or the market page.
     */
    boolean isBackpackPage;
    RefreshRecyclerView<LiveMarketListDetail> mRefreshRecyclerView;

    /**
     * Use this factory rather than the constructor, since initData only reads url and
     * isBackpackPage from the argument bundle under these two keys.
     */
    public static MarketListFragment newInstance(String url, boolean isBackpackPage) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // if this is used for backpack page or market page
        bundle.putBoolean("is_backpack_page", isBackpackPage);
        MarketListFragment fragment = new MarketListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_market;
    }

    @Override
    protected void initView() {
        mRefreshRecyclerView = findViewById(R.id.refresher);
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            url = getArguments().getString("url");
            isBackpackPage = getArguments().getBoolean("is_backpack_page");
        }

        // Pull-down refresh is turned off and load-more is forbidden, so only the forceRefresh at
        // the end of this method and the ones after each action load data, always as one single
        // page.
        mRefreshRecyclerView.setRefreshTag(MarketListFragment.class.getSimpleName());
        mRefreshRecyclerView.setPullDownToRefresh(false);
        mRefreshRecyclerView.setForbiddenLoadMore(true);
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RefreshDateSource<LiveMarketListDetail>() {
            @Override
            public String getUrl() {
                return url;
            }

            @NonNull
            @Override
            public RecyclerView.Adapter getAdapter(ArrayList<LiveMarketListDetail> datas) {
                // The adapter gets a fresh empty list together with the loaded datas, plus the
                // page flag so it can pick its item layout and actions.
                return new MarketListAdapter(new ArrayList<>(), getActivity(), datas, isBackpackPage);
            }

            @Override
            public Convert<LiveMarketListDetail> getConvert() {
                return new QSGsonConvert<LiveMarketListDetail>() {
                    @Override
                    protected LiveMarketListDetail fromJson(JsonReader reader) {
                        LiveMarketListDetail marketViewModel = new LiveMarketListDetail();
                        List<LiveMarketViewModel> list = null;
                        try {
                            reader.beginObject();
                            while (reader.hasNext()) {
                                switch (reader.nextName()) {
                                    case "type":
                                        marketViewModel.setType(reader.nextString());
                                        break;
                                    case "name":
                                        marketViewModel.setName(reader.nextString());
                                        break;
                                    case "list":
                                        reader.beginArray();
                                        list = new ArrayList<>();
                                        while (reader.hasNext()) {
                                            // Each element is read straight from the same
                                            // streaming reader, so the loop moves to the next
                                            // array element only after Gson has consumed this one.
                                            LiveMarketViewModel item = new Gson().fromJson(reader, LiveMarketListDetail.class);
                                            list.add(item);
                                        }
                                        reader.endArray();
                                        break;
                                    default:
                                        reader.skipValue();
                                }
                            }
                            reader.endObject();
                            marketViewModel.setList(list);

                        } catch (Exception e) {
                            // A truncated stream (EOFException) makes the converter return null.
                            // Any other parse error is swallowed, and the partly filled object is
                            // returned with whatever fields were read before the failure.
                            if (e instanceof EOFException)
                                return null;
                        }

                        return marketViewModel;
                    }
                };
            }
        });
        mRefreshRecyclerView.forceRefresh();
    }

    public static final int ERROR_CODE_USER_NOT_LOGIN = -400;

    /**
     * Toggles a medal by name: "enable" is sent as the opposite of the model's current isUsing, so
     * a medal in use gets "false". Nothing is sent when url is empty.
     */
    final void takeOfOrEquipMedal(final LiveMarketViewModel model) {
        if (TextUtils.isEmpty(url))
            return;
        String equipMedalUrl = "https://api.example/v2/backpack/enable/medal";
        NetRequest.getInstance().post(equipMedalUrl, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", model.getName());
                params.put("enable", "" + !model.isUsing());
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The toast is chosen from the model's state before the request, because the list
                // is only reloaded on the next line.
                ToastUtil.Short(!model.isUsing() ? R.string.live_bag_use_success : R.string.live_bag_stop_success);
                mRefreshRecyclerView.forceRefresh();
            }
        });
    }

    /**
     * Only chat effects and avatar frames have an enable endpoint here. Any other page type leaves
     * enableUrl empty, and the method returns without a request.
     */
    final void enableBackpackGoods(final LiveMarketViewModel model) {
        String enableUrl = "";
        if (TextUtils.equals(model.getPageType(), "chat_effect")) {
            // 气泡 enable_chat_effect
            enableUrl = "https://api.example/v2/backpack/enable/chat/effect";
        } else if (TextUtils.equals(model.getPageType(), "avatar_frame")) {
            // 头像框 enable_avatar_frame
            enableUrl = "https://api.example/v2/backpack/enable/avatar/frame";
        }

        if (TextUtils.isEmpty(enableUrl))
            return;
        NetRequest.getInstance().post(enableUrl, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", "" + model.getId());
                params.put("enable", "" + !model.isUsing());
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtil.Short(!model.isUsing() ? R.string.live_bag_use_success : R.string.live_bag_stop_success);
                mRefreshRecyclerView.forceRefresh();
                // The response carries the new coin total, which is pushed to the user info
                // provider so the shown balance follows the server.
                long coin = response.getSimpleDataLong("coin");
                AppUtils.getInstance().getUserInfoProvider().setBalance(coin, -1);
            }
        });
    }

    /**
     * A user who is not logged in is sent to login with request code 1000, and no dialog opens.
     * After a purchase made in the dialog, its callback reloads this list.
     */
    final void showGoodsDetailInfo(LiveMarketViewModel model) {
        if (!AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            AppUtils.getInstance().getUserInfoProvider().toLogin(getActivity(), 1000);
            return;
        }

        // 消息框
        final GoodsDetailInfoDialog dialog = new GoodsDetailInfoDialog(getActivity(), model, new GoodsDetailInfoDialog.BuyGoodsListener() {
            @Override
            public void success() {
                mRefreshRecyclerView.forceRefresh();
            }
        });
        dialog.show();
        VdsAgent.showDialog((Dialog) dialog);
    }

    /**
     * Previews an entry effect locally without any network call. The resource key is "enter_" plus
     * the goods id, so id 12 checks "enter_12", and the preview is refused with a toast until that
     * resource has been downloaded.
     */
    final void showEnterEffect(LiveMarketViewModel model) {
        String giftResKey = "enter_" + model.getId();
        if (!GiftResHelper.instance().isGiftResDownloaded(giftResKey)) {
            // 等待资源下载结束
            ToastUtil.Short("进场特效资源下载中，请稍候重试");
            return;
        }

        User user = AppUtils.getInstance().getUserInfoProvider().getUser();
        EnterAnim anim = ConfigInfoUtil.instance().getEnterAnimById(model.getId());
        // Nothing is shown if there is no current user or no enter animation is configured for
        // this id.
        if (user != null && anim != null) {
            LiveUser liveUser = new LiveUser();
            liveUser.avatar = user.headUrl;
            liveUser.name = user.name;
            liveUser.level = user.level;
            liveUser.ld2 = model.getId();
            liveUser.b = getString(R.string.app_name);

            LiveEnterMessage message = new LiveEnterMessage();
            message.p = 4;
            message.m = new LiveEnterMessageContent();
            message.m.u = liveUser;
            message.m.m = anim.w;
            // The built message only plays when the parent fragment is a
            // BaseEnterAnimContainerFragment. Any other host silently ignores the preview.
            if (getParentFragment() instanceof BaseEnterAnimContainerFragment) {
                ((BaseEnterAnimContainerFragment) getParentFragment()).showEnterAnim(message);
            }
        }
    }

    /**
     * Buys goods of the given id and type. On success it shows the pay-success dialog, updates the
     * coin balance from the response and closes the dialog fragment tagged "market_pay". Unlike
     * the other actions it does not reload the list.
     */
    final void buy(final long animId, final String goodsType) {
        String payUrl = "https://api.example/v2/mall/pay/goods";
        NetRequest.getInstance().post(payUrl, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", animId + "");
                params.put("type", goodsType);
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                MarketPaySuccessDialog dialog = new MarketPaySuccessDialog(getActivity());
                dialog.show();
                VdsAgent.showDialog((Dialog) dialog);
                long coin = response.getSimpleDataLong("coin");
                AppUtils.getInstance().getUserInfoProvider().setBalance(coin, -1);

                AppUtils.hideDialogFragment(getActivity(), "market_pay");
            }
        });
    }

    /**
     * Maps the list endpoint to a page type. The backpack and mall endpoints for the same category
     * give the same type, and medal is matched only for the backpack endpoint. Any URL that
     * matches nothing, including null, falls back to "avatar_frame".
     */
    final String getPageType() {
        if (TextUtils.equals("https://api.example/v2/backpack/avatar/frame", url) || TextUtils.equals("https://api.example/v2/mall/avatar/frame", url))
            return "avatar_frame";
        else if (TextUtils.equals("https://api.example/v2/backpack/chat/effect", url) || TextUtils.equals("https://api.example/v2/mall/chat/effect", url))
            return "chat_effect";
        else if (TextUtils.equals("https://api.example/v2/backpack/join/scene", url) || TextUtils.equals("https://api.example/v2/mall/join/scene", url))
            return "join_scene";
        else if (TextUtils.equals("https://api.example/v2/backpack/props", url) || TextUtils.equals("https://api.example/v2/mall/props", url))
            return "props";
        else if (TextUtils.equals("https://api.example/v2/backpack/medal", url))
            return "medal";

        return "avatar_frame";
    }

    /**
     * Enables an entry effect by id with a GET request, then reloads the list so the equipped
     * state shows. The local url variable hides the url field inside this method.
     */
    final void equipAnim(final long id) {
        String url = "https://api.example/user/backpack/enable/effect";
        NetRequest.getInstance().get(url, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id + "");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtil.Short(R.string.live_bag_use_success);
                mRefreshRecyclerView.forceRefresh();
            }
        });
    }

    /**
     * The counterpart of equipAnim: it takes off an entry scene by id with a POST request, then
     * reloads the list.
     */
    final void takeOffAnim(final long id) {
        String url = "https://api.example/v2/backpack/off/join/scene";
        NetRequest.getInstance().post(url, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id + "");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtil.Short(R.string.live_bag_stop_success);
                mRefreshRecyclerView.forceRefresh();
            }
        });
    }

    /**
     * Enables a noble item by id with a GET request, shows the use-success toast, and reloads the
     * list.
     */
    final void equipNoble(final long id) {
        String url = "https://api.example/user/backpack/enable/noble";
        NetRequest.getInstance().get(url, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", id + "");
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtil.Short(R.string.live_bag_use_success);
                mRefreshRecyclerView.forceRefresh();
            }
        });
    }

}
