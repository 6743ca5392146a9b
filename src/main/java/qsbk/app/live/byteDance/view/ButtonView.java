package qsbk.app.live.byteDance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import qsbk.app.live.R;

/**
 * A beauty-panel button: icon and title, shown selected when picked, with a dot while its setting
 * is in use.
 */
public class ButtonView extends LinearLayout {

    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mDesc;
    private final View mPoint;

    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_button, this, true);
        mIcon = findViewById(R.id.iv_icon);
        mTitle = findViewById(R.id.tv_title);
        mDesc = findViewById(R.id.tv_desc);
        mPoint = findViewById(R.id.v_point);
    }

    public void setIcon(int icon) {
        mIcon.setImageResource(icon);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setDesc(String desc) {
        mDesc.setText(desc);
        mDesc.setVisibility(desc == null || desc.isEmpty() ? GONE : VISIBLE);
    }

    /** Shown as the picked one or not. */
    public void change(boolean selected) {
        setSelected(selected);
    }

    /** The dot showing that this setting is in use. */
    public void pointChange(boolean on) {
        mPoint.setVisibility(on ? VISIBLE : INVISIBLE);
    }
}
