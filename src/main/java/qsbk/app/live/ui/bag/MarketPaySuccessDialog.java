package qsbk.app.live.ui.bag;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.live.R;

/**
 * Tells that a purchase went through and that the goods wait in the backpack.
 */
public class MarketPaySuccessDialog extends Dialog {

    public MarketPaySuccessDialog(Context context) {
        super(context, R.style.SimpleDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_market_pay_success);
        findViewById(R.id.market_pay_success_ok).setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            dismiss();
        });
    }
}
