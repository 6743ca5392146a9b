/*
 * Shows a user's extra items as tags, laid out by the parent layout, whose background colours
 * cycle through a fixed palette while the text stays white.
 */
package qsbk.app.live.ui.ovo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.model.UserExtraItem;
import qsbk.app.live.widget.LabelBreakLayout;

/**
 * An anchor's hobby labels, each a coloured tag, laid out left to right and broken onto new lines.
 */
public class OvoUserHobbyLabelBreakLayout extends LabelBreakLayout {

    private static final int[] COLORS = {0xFFFF6B8B, 0xFF4FC3F7, 0xFFFFB74D, 0xFF81C784};

    public OvoUserHobbyLabelBreakLayout(Context context) {
        super(context);
    }

    public OvoUserHobbyLabelBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorLabels(List<UserExtraItem> labels) {
        // Old tags are cleared first, so a second call replaces the tags rather than adding to
        // them; a null list throws on size().
        removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            TextView tag = addLabel(labels.get(i).v);
            tag.setTextColor(0xFFFFFFFF);
            // Colours repeat every four tags: the tag at index 5 takes COLORS[1], since 5 % 4 is
            // 1.
            tag.setBackgroundColor(COLORS[i % COLORS.length]);
        }
    }
}
