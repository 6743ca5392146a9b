/*
 * Lays label views out in rows, left to right, and starts a new row when the next label would pass
 * the width. onMeasure and onLayout walk the children with the same wrap rule, so the measured
 * height matches the rows that are placed. setLabels builds tappable labels through addLabel, and
 * each tap toggles that view's selected state. getSelectedLabels reads that state back from the
 * children in the order they were added.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.utils.WindowUtils;

/**
 * Labels laid out left to right and broken onto new lines. Labels set through
 * {@link #setLabels(List)} can be tapped to select or unselect them.
 */
public class LabelBreakLayout extends ViewGroup {

    public interface OnLabelClickListener {
        void onLabelClick(String tag);
    }

    /**
     * The gap between labels in a row and between rows; the labels' padding is also derived from
     * it.
     */
    protected final int mSpace = WindowUtils.dp2Px(6);
    private OnLabelClickListener mOnLabelClickListener;

    public LabelBreakLayout(Context context) {
        super(context);
    }

    public LabelBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        mOnLabelClickListener = listener;
    }

    /** Shows the labels, none selected; null shows none. */
    public void setLabels(List<String> labels) {
        removeAllViews();
        if (labels == null) {
            return;
        }
        for (String label : labels) {
            TextView tag = addLabel(label);
            tag.setTextColor(0xFF292929);
            tag.setBackgroundColor(0xFFEEEEEE);
            // The listener gets the label string as given, whether the tap selected or unselected
            // it; the selected state itself is kept only on the view.
            tag.setOnClickListener(v -> {
                v.setSelected(!v.isSelected());
                v.setBackgroundColor(v.isSelected() ? 0xFFFFC107 : 0xFFEEEEEE);
                if (mOnLabelClickListener != null) {
                    mOnLabelClickListener.onLabelClick(label);
                }
            });
        }
    }

    public List<String> getSelectedLabels() {
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                selected.add(((TextView) getChildAt(i)).getText().toString());
            }
        }
        return selected;
    }

    protected TextView addLabel(CharSequence text) {
        TextView tag = new TextView(getContext());
        tag.setText(text);
        tag.setPadding(mSpace, mSpace / 3, mSpace, mSpace / 3);
        addView(tag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return tag;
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
            // The x > 0 test keeps the first label of a row on that row even when it is wider than
            // the width, so a wide label gets a row of its own instead of an empty row before it.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + mSpace;
                lineHeight = 0;
            }
            // The gap is added after every label, including the last one in a row; it only affects
            // the wrap test.
            x += child.getMeasuredWidth() + mSpace;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The width always takes the spec's size, and the height is the rows' total: two rows of
        // 30px labels with a 6px gap give 30 + 6 + 30 = 66.
        setMeasuredDimension(maxWidth, resolveSize(y + lineHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Same wrap test as onMeasure, with the laid-out width in place of the spec size.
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
