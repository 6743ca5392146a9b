/*
 * Shows each LiveMessage of a list as one white TextView line, built by lineOf from the sender's
 * name and a text chosen by message type. Two settings, mAlpha and mFontSizeRate, apply to every
 * line, and changing either one rebinds the whole list. Each holder keeps the text size its
 * TextView had when it was created, and binding scales that base size, so the rate never compounds
 * on a view that is already scaled.
 */
package qsbk.app.live.adapter;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.core.utils.AppUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveEnterMessage;
import qsbk.app.live.model.LiveGiftMessage;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveUser;

/**
 * The room's message list: one line a message, the sender's name before its text.
 */
public class LiveMessageAdapter extends RecyclerView.Adapter<LiveMessageAdapter.Holder> {

    /**
     * Kept by reference, so a caller that changes this list has to notify the adapter itself.
     */
    private final List<LiveMessage> mItems;
    private float mAlpha = 1f;
    private float mFontSizeRate = 1f;

    public LiveMessageAdapter(List<LiveMessage> items) {
        mItems = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setTextColor(0xFFFFFFFF);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The TextView's default size is captured before any scaling and becomes the holder's
        // fixed base.
        return new Holder(text, text.getTextSize());
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TextView text = (TextView) holder.itemView;
        text.setText(lineOf(mItems.get(position)));
        text.setAlpha(mAlpha);
        // For example, a base of 42px at rate 1.2 gives 50.4px on every bind.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.mTextSize * mFontSizeRate);
    }

    /** The lines' opacity (the push screen dims them while its action sheet is open). */
    public void setAlpha(float alpha) {
        mAlpha = alpha;
        notifyDataSetChanged();
    }

    /** Scales the lines' text size by rate from where it stands (the push screen's font-size switch). */
    public void setFontSizeRate(float rate) {
        // The rate is multiplied, not set, so two calls with 1.2 leave it at 1.44, and passing the
        // reciprocal steps back.
        mFontSizeRate *= rate;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /** The line the list shows for the message. */
    public static String lineOf(LiveMessage message) {
        String text;
        if (message instanceof LiveEnterMessage) {
            text = AppUtils.getString(R.string.live_message_enter);
        } else if (message instanceof LiveGiftMessage) {
            LiveGiftMessage gift = (LiveGiftMessage) message;
            // A gift line formats the gift id and combo count into the resource string.
            text = AppUtils.getString(R.string.live_message_gift, gift.getGiftId(), gift.getComboCount());
        } else {
            text = message.getContent();
        }
        LiveUser user = message.getUser();
        // The "name: " prefix is added only when the sender has a non-empty name, and otherwise
        // the bare text is returned.
        return user != null && !TextUtils.isEmpty(user.name) ? user.name + ": " + text : text;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final float mTextSize;

        Holder(TextView view, float textSize) {
            super(view);
            mTextSize = textSize;
        }
    }
}
