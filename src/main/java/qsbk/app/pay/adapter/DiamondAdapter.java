/*
 * Binds each Diamond in the list to a purchase row. The amount, price and text fill three labels,
 * and a tag image shows only when both of its fields are set. Tapping the pay area either tells
 * the user to contact customer service or opens ChoosePayWayDialog for that diamond.
 */
package qsbk.app.pay.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.model.Diamond;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.pay.R;
import qsbk.app.pay.ui.ChoosePayWayDialog;

public class DiamondAdapter extends BaseQuickAdapter<Diamond, BaseViewHolder> {

    /**
     * Activity passed to every ChoosePayWayDialog this adapter opens; if it implements
     * ChoosePayWayDialog.OnPayListener, that dialog reports the chosen payment way back to it.
     */
    private final Activity mActivity;

    public DiamondAdapter(Activity activity, ArrayList<Diamond> data) {
        this(activity, R.layout.pay_diamond_item, data);
    }

    public DiamondAdapter(Activity activity, int layoutResId, ArrayList<Diamond> data) {
        super(layoutResId, data);
        this.mActivity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, Diamond diamond) {
        helper.setText(R.id.tv_num, Long.toString(diamond.cn));
        helper.setText(R.id.tv_money, String.format("¥%s", diamond.getPrice()));
        // Every "$" is removed from ct before display, so "+10$" shows as "+10"; ct must be
        // non-null here.
        helper.setText(R.id.tv_addition, diamond.ct.replace("$", ""));
        helper.getView(R.id.ll_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                VdsAgent.onClick(this, v);
                if (diamond.isOnlyDisplay()) {
                    ToastUtil.Short(R.string.please_contact_customer_service);
                } else {
                    // Rapid repeat taps are filtered so two dialogs are not stacked for one
                    // purchase.
                    if (!AppUtils.isFastDoubleClick()) {
                        ChoosePayWayDialog dialog = new ChoosePayWayDialog(mActivity, diamond);
                        dialog.show();
                        VdsAgent.showDialog((Dialog) dialog);
                    }
                }
            }
        });

        helper.setVisible(R.id.iv_tag, !TextUtils.isEmpty(diamond.lt) && !TextUtils.isEmpty(diamond.la));
        // The image load runs even when the tag is hidden, with lt and la combined through
        // ConfigInfoUtil.templateReplace.
        AppUtils.getInstance().getImageProvider().loadWebpImage((SimpleDraweeView) helper.getView(R.id.iv_tag), ConfigInfoUtil.templateReplace(diamond.lt, diamond.la));
    }
}
