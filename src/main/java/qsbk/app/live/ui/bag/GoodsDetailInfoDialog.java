/*
 * Fills a dialog from one goods' view model, preferring its popup picture and popup text over the
 * list ones when they are set, and offers a buy button only for goods whose state is 1. Buying
 * posts the goods' id and type; on success the returned coin value becomes the stored balance,
 * this dialog closes, a pay-success dialog opens and the listener is told, in that order.
 */
package qsbk.app.live.ui.bag;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMarketViewModel;

/**
 * One goods' detail: its large picture, description, price and validity. Goods on sale can be
 * bought here; the listener hears of each purchase.
 */
public class GoodsDetailInfoDialog extends Dialog {

    /**
     * Called only from the purchase's success callback, never when the dialog merely closes.
     */
    public interface BuyGoodsListener {
        void success();
    }

    private final Activity mActivity;
    private final LiveMarketViewModel mModel;
    private final BuyGoodsListener mListener;

    public GoodsDetailInfoDialog(Activity activity, LiveMarketViewModel model, BuyGoodsListener listener) {
        super(activity, R.style.SimpleDialog);
        mActivity = activity;
        mModel = model;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_goods_detail_info);
        // Falls back to the list picture when there is no popup picture; the chosen path is then
        // expanded through the goods' display template.
        String pic = mModel.getPopupDisplayUrl() != null ? mModel.getPopupDisplayUrl() : mModel.getDisplayUrl();
        ((SimpleDraweeView) findViewById(R.id.goods_detail_pic)).setImageURI(ConfigInfoUtil.templateReplace(mModel.getDisplayTemplate(), pic));
        ((TextView) findViewById(R.id.goods_detail_title)).setText(mModel.getTitle());
        ((TextView) findViewById(R.id.goods_detail_desc)).setText(mModel.getPopupDesc() != null ? mModel.getPopupDesc() : mModel.getDesc());
        ((TextView) findViewById(R.id.goods_detail_price)).setText(AppUtils.getString(R.string.market_goods_price, mModel.getPrice(), mModel.getExpireDay()));
        View buy = findViewById(R.id.goods_detail_buy);
        // Only state 1 shows the button; any other state hides it with GONE, so it takes no space
        // in the layout.
        int visibility = mModel.getGoodsState() == 1 ? View.VISIBLE : View.GONE;
        buy.setVisibility(visibility);
        VdsAgent.onSetViewVisibility(buy, visibility);
        buy.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            buy();
        });
    }

    private void buy() {
        NetRequest.getInstance().post("https://api.example/v2/mall/pay/goods", new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The id is sent as decimal text, e.g. id 42 becomes "42".
                params.put("id", mModel.getId() + "");
                params.put("type", mModel.getType());
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Stores the coin value from the response as the user's balance first, then closes
                // this dialog and opens the success one.
                AppUtils.getInstance().getUserInfoProvider().setBalance(response.getSimpleDataLong("coin"), -1);
                dismiss();
                MarketPaySuccessDialog dialog = new MarketPaySuccessDialog(mActivity);
                dialog.show();
                VdsAgent.showDialog(dialog);
                // The listener is told last, after the success dialog is showing; it must not be
                // null.
                mListener.success();
            }
        });
    }
}
