package qsbk.app.live.widget.game;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import qsbk.app.live.R;
import qsbk.app.live.model.LiveGameMessage;

/** A round-based game in the chat column: its name and the round its messages are in. */
public abstract class RoundGameView extends GameView {
    private TextView tvState;

    public RoundGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The game's name. */
    protected abstract int getNameId();

    @Override
    protected int getLayoutId() {
        return R.layout.game_round;
    }

    @Override
    protected void initBaseView() {
        super.initBaseView();
        tvState = findViewById(R.id.tv_game_state);
        tvState.setText(getNameId());
    }

    @Override
    public void loadGameData(LiveGameMessage message) {
        tvState.setText(getContext().getString(R.string.live_game_round, getContext().getString(getNameId()), message.getGameRoundId()));
    }
}
