/*
 * Gives RoundGameView the lottery's name string, which it shows in the state line on inflation and
 * in each round's text.
 */
package qsbk.app.live.widget.game.lottery;

import android.content.Context;
import android.util.AttributeSet;

import qsbk.app.live.R;
import qsbk.app.live.widget.game.RoundGameView;

/** The lottery game (1024) in the chat column. */
public class LotteryGameView extends RoundGameView {
    public LotteryGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getNameId() {
        return R.string.live_game_lottery;
    }
}
