/*
 * Shows the user's balance and a list of diamond packs, loaded by initData and drawn by a
 * DiamondAdapter that shares the mDiamonds list with this screen. When the pay-way dialog calls
 * doPay, the screen posts an order for the chosen pack and hands the returned order id to
 * BillingService. Only when that reports the order paid does queryOrder ask the server for the
 * result. That answer then updates the stored and shown balance, opens a success dialog and sets
 * RESULT_OK. A failure at any of the three requests only shows the server's message as a toast.
 */
package qsbk.app.pay.ui;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.model.Diamond;
import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.pay.R;
import qsbk.app.pay.adapter.DiamondAdapter;
import qsbk.app.pay.model.RechargeItemData;
import qsbk.app.stub.billing.BillingService;

/**
 * The recharge screen ({@code /pay/recharge}): the balance and the diamond packs. A chosen pack is
 * ordered, paid through WeChat or Alipay, and once the order is found paid the new balance shows.
 */
@Route(path = ARouterConstants.Path.Pay.RECHARGE)
public class RechargeActivity extends BaseActivity implements ChoosePayWayDialog.OnPayListener {

    private static final String LIST_URL = "https://live.app.example/v1/pay/recharge/list";
    private static final String ORDER_URL = "https://live.app.example/v1/pay/order";
    private static final String ORDER_QUERY_URL = "https://live.app.example/v1/pay/order/query";

    /**
     * The adapter is built on this same list instance, so a load must clear and refill it in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private final ArrayList<Diamond> mDiamonds = new ArrayList<>();
    private TextView mBalanceView;
    private TextView mHelpView;
    private DiamondAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.pay_recharge_activity;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(R.string.pay_recharge_title);
        mBalanceView = findViewById(R.id.recharge_balance);
        mHelpView = findViewById(R.id.recharge_help);
        RecyclerView list = findViewById(R.id.recharge_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new DiamondAdapter(this, mDiamonds);
        list.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        // the highest price WeChat takes comes with the remote config
        ConfigInfoUtil.instance().updateConfigInfo(false);
        NetRequest.getInstance().get(LIST_URL, new Callback() {
            @Override
            public void onSuccess(BaseResponse response) {
                // The whole response object is serialized again and mapped onto RechargeItemData,
                // rather than a single field of it.
                RechargeItemData data = AppUtils.fromJson(response.parent.toString(), RechargeItemData.class);
                mBalanceView.setText(getString(R.string.pay_balance, data.balance));
                mHelpView.setText(data.helpMessage);
                // Clearing first makes a repeated load replace the packs instead of appending to
                // them; a null feed leaves the list empty and the adapter shows nothing.
                mDiamonds.clear();
                if (data.feed != null) {
                    mDiamonds.addAll(data.feed);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtil.Short(msg);
            }
        });
    }

    @Override
    public void doPay(int payWay, Diamond diamond) {
        NetRequest.getInstance().post(ORDER_URL, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Both the pack id and the pay way go to the server as string parameters.
                params.put("pd", String.valueOf(diamond.getId()));
                params.put("pay_way", String.valueOf(payWay));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                String orderId = response.getSimpleDataStr("order_id");
                // The boolean from the payment step decides what happens next: true goes on to ask
                // the server about the order, and false only shows a not-paid toast. The balance
                // is therefore changed only from the server's answer, never from the payment
                // result itself.
                BillingService.pay(RechargeActivity.this, payWay, orderId, paid -> {
                    if (paid) {
                        queryOrder(orderId);
                    } else {
                        ToastUtil.Short(R.string.pay_not_paid);
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtil.Short(msg);
            }
        });
    }

    /** Asks the server whether the order was paid; a paid one brings the new balance. */
    private void queryOrder(String orderId) {
        NetRequest.getInstance().get(ORDER_QUERY_URL, new Callback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("order_id", orderId);
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The coin value is taken as the whole new balance, not the amount added, and is
                // stored through the user info provider before it is shown.
                long balance = response.getSimpleDataLong("coin");
                AppUtils.getInstance().getUserInfoProvider().setBalance(balance, -1);
                mBalanceView.setText(getString(R.string.pay_balance, String.valueOf(balance)));
                PaySuccessDialog.newInstance(response.getSimpleDataStr("desc"), response.getSimpleDataStr("image")).show(RechargeActivity.this);
                // Set only here, after the server has answered for a paid order, so a cancelled,
                // unpaid or failed payment leaves the caller the default result.
                setResult(RESULT_OK);
            }

            @Override
            public void onFailed(int code, String msg) {
                ToastUtil.Short(msg);
            }
        });
    }
}
