/*
 * Shows the round's best bets in the shared crystal dialog layout: a fixed title, one text line
 * per item built in initData, and a button that closes it.
 */
package qsbk.app.live.widget.game.crystal;

import android.app.Activity;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGameCrystalBestBetMessageContent.LiveGameCrystalBestBetItem;

/** The crystal game's best bets of the round: rank, who and how much. */
public class CrystalBestBetDialog extends BaseDialog {
    private final List<LiveGameCrystalBestBetItem> mItems;

    public CrystalBestBetDialog(Activity activity, List<LiveGameCrystalBestBetItem> items) {
        super(activity);
        mItems = items;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_crystal_dialog;
    }

    @Override
    protected void initView() {
        ((TextView) $(R.id.title)).setText(R.string.live_game_crystal_best_bet);
        $(R.id.positive).setOnClickListener(v -> dismiss());
    }

    @Override
    protected void initData() {
        StringBuilder text = new StringBuilder();
        // A null list leaves the message empty.
        for (int i = 0; mItems != null && i < mItems.size(); i++) {
            LiveGameCrystalBestBetItem item = mItems.get(i);
            // Each line reads rank, dot, name and amount, such as "1. name  500"; a missing user
            // gives an empty name, and the final trim drops the last newline.
            text.append(item.r).append(". ").append(item.u != null ? item.u.getName() : "").append("  ").append(item.c).append('\n');
        }
        ((TextView) $(R.id.message)).setText(text.toString().trim());
    }
}
