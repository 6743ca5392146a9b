/*
 * Bottom-anchored dialog offering two payment ways for one Diamond. It shows the price line and
 * hides the first option when the price is above a configured limit. A tap on either option goes
 * through doPay, which sends a logged-out user to login. Otherwise doPay hands the way and the
 * diamond to the hosting Activity, if it implements OnPayListener, then closes.
 */
package qsbk.app.pay.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.model.Diamond;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.pay.R;

public class ChoosePayWayDialog extends BaseDialog implements View.OnClickListener {
    private final Diamond diamond;
    private OnPayListener mListener;
    private TextView tv_price;

    public ChoosePayWayDialog(Activity activity, Diamond diamond) {
        super(activity);
        this.diamond = diamond;
        // Listener is set only when the activity implements OnPayListener; otherwise choosing a
        // way just dismisses.
        if (activity instanceof OnPayListener)
            mListener = (OnPayListener) activity;
    }

    @Override
    protected float getDimAmount() {
        return 0.5f;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_choose_pay_way;
    }

    @Override
    protected void initView() {
        findViewById(R.id.pay_wechat).setOnClickListener(this);
        findViewById(R.id.pay_ali).setOnClickListener(this);

        tv_price = (TextView) $(R.id.tv_price);
    }

    @Override
    protected void initData() {
        // sod, when non-empty, replaces the formatted price text.
        tv_price.setText(TextUtils.isEmpty(diamond.sod) ? AppUtils.getString(R.string.pay_bill, diamond.getPrice()) : diamond.sod);
        // With a limit of 3000, a price of 3000 keeps pay_wechat shown and 3001 hides it, since
        // the test is strictly greater.
        if (diamond.getPrice() > ConfigInfoUtil.instance().getWechatPayMax()) {
            View payWechat = findViewById(R.id.pay_wechat);
            payWechat.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(payWechat, View.GONE);
        }
    }

    public interface OnPayListener {
        void doPay(int payWay, Diamond diamond);
    }

    protected void doPay(int way) {
        if (!AppUtils.getInstance().getUserInfoProvider().isLogin()) {
            // The dialog stays open during login; the cast assumes the base context is an
            // Activity.
            AppUtils.getInstance().getUserInfoProvider().toLogin((Activity) getBaseContext(), 1001);
        } else {
            if (diamond != null && mListener != null) {
                mListener.doPay(way, diamond);
            }
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        Tracker.onClick(v);
        VdsAgent.onClick(this, v);
        // pay_wechat maps to way 0 and pay_ali to way 1; listeners rely on these values.
        if (v.getId() == R.id.pay_wechat) {
            doPay(0);
        } else if (v.getId() == R.id.pay_ali) {
            doPay(1);
        }
    }
}
