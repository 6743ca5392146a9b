package qsbk.app.live.widget.game.crystal;

import android.content.Context;
import android.util.AttributeSet;

import qsbk.app.live.R;
import qsbk.app.live.widget.game.RoundGameView;

/** The crystal game (1027) in the chat column; its results and best bets come as dialogs. */
public class CrystalGameView extends RoundGameView {
    public CrystalGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getNameId() {
        return R.string.live_game_crystal;
    }
}
