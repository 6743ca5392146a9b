package qsbk.app.live.widget.pk;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import qsbk.app.live.R;

/**
 * An anchor's PK win streak ("3连胜") on its side of the PK view; hidden without a streak.
 */
public class PkWinCountView extends AppCompatTextView {

    public PkWinCountView(Context context) {
        this(context, null);
    }

    public PkWinCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * isOwner: the streak of this room's anchor (red), else of the other anchor (blue).
     */
    public void setWinCount(boolean isOwner, long winCount) {
        setBackgroundResource(isOwner ? R.drawable.bg_pk_owner : R.drawable.bg_pk_other);
        setText(getContext().getString(R.string.live_pk_win_count, winCount));
        setVisibility(winCount > 0 ? VISIBLE : GONE);
    }
}
