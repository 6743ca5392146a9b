/*
 * The title switches its text between the selected and the normal colour as the navigator calls
 * onSelected and onDeselected. Its text is centred and single-line, with 10dp padding at each
 * side.
 */
package qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * A text tab title in its normal or selected colour.
 */
public class SimplePagerTitleView extends AppCompatTextView implements IPagerTitleView {
    protected int mSelectedColor;
    /**
     * Both colours are 0, fully transparent, until set.
     */
    protected int mNormalColor;

    public SimplePagerTitleView(Context context) {
        super(context, null);
        setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        // Only stored; it shows at the next onSelected.
        mSelectedColor = selectedColor;
    }

    public int getNormalColor() {
        return mNormalColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
        // Applied at once, so a title looks unselected before the navigator first calls it.
        setTextColor(normalColor);
    }
}
