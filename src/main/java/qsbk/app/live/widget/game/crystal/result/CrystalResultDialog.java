/*
 * Shows a crystal round's result in the shared crystal dialog layout. The title depends on whether
 * the message has a double card, the body lists the won gifts one per line, and the button closes
 * it.
 */
package qsbk.app.live.widget.game.crystal.result;

import android.app.Activity;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGameCrystalResultMessage;
import qsbk.app.live.model.LiveGameCrystalResultMessageContent.LiveGameCrystalGift;

/** The crystal game's round result: the gifts won (doubled with a double card). */
public class CrystalResultDialog extends BaseDialog {
    private final LiveGameCrystalResultMessage mMessage;

    public CrystalResultDialog(Activity activity, LiveGameCrystalResultMessage message) {
        super(activity);
        mMessage = message;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_game_crystal_dialog;
    }

    /**
     * The title reads mMessage here, so the dialog needs a non-null message.
     */
    @Override
    protected void initView() {
        ((TextView) $(R.id.title)).setText(mMessage.hasDoubleCard() ? R.string.live_game_crystal_result_double : R.string.live_game_crystal_result);
        $(R.id.positive).setOnClickListener(v -> dismiss());
    }

    @Override
    protected void initData() {
        StringBuilder text = new StringBuilder();
        List<LiveGameCrystalGift> gifts = mMessage.getGiftList();
        for (int i = 0; gifts != null && i < gifts.size(); i++) {
            // Each line is the gift's gi field, " x" and its count gc; a null list leaves the body
            // empty, and the final trim drops the last newline.
            text.append(gifts.get(i).gi).append(" x").append(gifts.get(i).gc).append('\n');
        }
        ((TextView) $(R.id.message)).setText(text.toString().trim());
    }
}
