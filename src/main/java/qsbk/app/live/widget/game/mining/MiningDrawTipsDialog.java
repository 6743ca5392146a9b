/*
 * Confirms a paid mining draw by showing the server's tips or a cost line. On confirm it stores
 * the don't-ask choice, closes, and then calls the confirm listener.
 */
package qsbk.app.live.widget.game.mining;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import qsbk.app.core.utils.PreferenceUtils;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

/** Asks before a paid draw: the cost and its tips; "don't ask again" turns the question off for that mine. */
public class MiningDrawTipsDialog extends BaseDialog {
    private final boolean mGoldMine;
    private final String mTips;
    private final int mCost;
    private View.OnClickListener mConfirmListener;

    public MiningDrawTipsDialog(Activity activity, boolean goldMine, String tips, int cost) {
        super(activity);
        mGoldMine = goldMine;
        mTips = tips;
        mCost = cost;
    }

    public void setOnConfirmBtnClickListener(View.OnClickListener listener) {
        mConfirmListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_mining_tips_dialog;
    }

    @Override
    protected void initView() {
        CheckBox noMore = $(R.id.cb_no_more);
        $(R.id.positive).setOnClickListener(v -> {
            if (noMore.isChecked()) {
                // The key takes the mine type, so gold gives
                // "live_game_mining_show_gold_draw_tips". Only false is ever written here, and an
                // unchecked box leaves any stored value as it is.
                PreferenceUtils.instance().putBoolean(String.format("live_game_mining_show_%s_draw_tips", mGoldMine ? "gold" : "silver"), false);
            }
            dismiss();
            // The dialog is dismissed first, so the listener runs while it is already closing;
            // with no listener, confirm only closes it.
            if (mConfirmListener != null) {
                mConfirmListener.onClick(v);
            }
        });
        // Cancel ignores the checkbox.
        $(R.id.negative).setOnClickListener(v -> dismiss());
    }

    @Override
    protected void initData() {
        TextView message = $(R.id.message);
        // Non-empty server tips are used; otherwise the cost is formatted into the default text.
        message.setText(mTips != null && !mTips.isEmpty() ? mTips : getContext().getString(R.string.live_game_mining_cost_tips, mCost));
    }
}
