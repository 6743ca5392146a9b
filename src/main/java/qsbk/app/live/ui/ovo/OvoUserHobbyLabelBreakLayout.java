package qsbk.app.live.ui.ovo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.utils.WindowUtils;

/**
 * An anchor's hobby labels, each a coloured tag, laid out left to right and broken onto new lines.
 */
public class OvoUserHobbyLabelBreakLayout extends ViewGroup {

    private static final int[] COLORS = {0xFFFF6B8B, 0xFF4FC3F7, 0xFFFFB74D, 0xFF81C784};
    private final int mSpace = WindowUtils.dp2Px(6);

    public OvoUserHobbyLabelBreakLayout(Context context) {
        super(context);
    }

    public OvoUserHobbyLabelBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColorLabels(List<UserExtraItem> labels) {
        removeAllViews();
        for (int i = 0; i < labels.size(); i++) {
            TextView tag = new TextView(getContext());
            tag.setText(labels.get(i).v);
            tag.setTextColor(0xFFFFFFFF);
            tag.setBackgroundColor(COLORS[i % COLORS.length]);
            tag.setPadding(mSpace, mSpace / 3, mSpace, mSpace / 3);
            addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + mSpace;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + mSpace;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(maxWidth, resolveSize(y + lineHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > r - l) {
                x = 0;
                y += lineHeight + mSpace;
                lineHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + mSpace;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
