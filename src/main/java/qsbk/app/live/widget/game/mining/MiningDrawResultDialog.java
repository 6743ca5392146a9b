/*
 * Shows one big mining reward: the dug cell's gift icon and a message naming the user, the gift
 * name and the count. The button closes it.
 */
package qsbk.app.live.widget.game.mining;

import android.app.Activity;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveUser;

/** A big reward dug in the room: who dug it and the gift. */
public class MiningDrawResultDialog extends BaseDialog {
    private final LiveUser mUser;
    private final MiningConfig.MineItem mItem;

    public MiningDrawResultDialog(Activity activity, LiveUser user, MiningConfig.MineItem item) {
        super(activity);
        mUser = user;
        mItem = item;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_mining_result_dialog;
    }

    @Override
    protected void initView() {
        $(R.id.positive).setOnClickListener(v -> dismiss());
    }

    @Override
    protected void initData() {
        ((SimpleDraweeView) $(R.id.iv_gift)).setImageURI(mItem.gi);
        // Without a user the name is empty; the item must not be null, since its fields are read
        // directly.
        String name = mUser != null ? mUser.getName() : "";
        ((TextView) $(R.id.message)).setText(getContext().getString(R.string.live_game_mining_big_reward, name, mItem.n, mItem.c));
    }
}
