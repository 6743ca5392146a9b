package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;

import java.util.List;

/**
 * Stand-in for Android-PickerView (not served): a one-column options picker laid over the decor
 * view (the Activity's content when none is given): title, cancel and confirm buttons and a
 * {@link NumberPicker} of the options' texts. Confirm reports the chosen position and closes.
 */
public class OptionsPickerView<T> {

    private final OptionsPickerBuilder mBuilder;
    private final FrameLayout mOverlay;
    private final NumberPicker mPicker;

    public OptionsPickerView(OptionsPickerBuilder builder) {
        mBuilder = builder;
        mPicker = new NumberPicker(builder.context);
        mOverlay = new FrameLayout(builder.context);
        mOverlay.setBackgroundColor(builder.outSideColor);
        mOverlay.setOnClickListener(v -> {
            if (mBuilder.outSideCancelable) {
                dismissImmediately();
            }
        });
        LinearLayout panel = new LinearLayout(builder.context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(builder.bgColor);
        panel.setClickable(true);
        LinearLayout bar = new LinearLayout(builder.context);
        bar.setBackgroundColor(builder.titleBgColor);
        Button cancel = new Button(builder.context);
        cancel.setText(builder.cancelText);
        cancel.setOnClickListener(v -> {
            if (mBuilder.cancelListener != null) {
                mBuilder.cancelListener.onClick(v);
            }
            dismissImmediately();
        });
        TextView title = new TextView(builder.context);
        title.setText(builder.title);
        title.setTextColor(builder.titleColor);
        title.setGravity(Gravity.CENTER);
        Button submit = new Button(builder.context);
        submit.setText(builder.submitText);
        submit.setTextColor(builder.submitColor);
        submit.setOnClickListener(v -> {
            dismissImmediately();
            mBuilder.selectListener.onOptionsSelect(mPicker.getValue(), 0, 0, v);
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        mPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (mBuilder.changeListener != null) {
                mBuilder.changeListener.onOptionsSelectChanged(newVal, 0, 0);
            }
        });
        panel.addView(bar);
        panel.addView(mPicker);
        mOverlay.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setPicker(List<T> options) {
        String[] texts = new String[options.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = String.valueOf(options.get(i));
        }
        mPicker.setDisplayedValues(null);
        mPicker.setMinValue(0);
        mPicker.setMaxValue(Math.max(0, texts.length - 1));
        mPicker.setDisplayedValues(texts.length > 0 ? texts : null);
        mPicker.setValue(Math.min(mBuilder.option1, Math.max(0, texts.length - 1)));
    }

    /**
     * The overlay is added at once, without the slide-in animation that Android-PickerView's show
     * plays.
     */
    public void show() {
        ViewGroup decor = mBuilder.decorView;
        if (decor == null && mBuilder.context instanceof Activity) {
            decor = ((Activity) mBuilder.context).findViewById(android.R.id.content);
        }
        if (decor != null && !isShowing()) {
            decor.addView(mOverlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isShowing() {
        return mOverlay.getParent() != null;
    }

    public void dismissImmediately() {
        if (mOverlay.getParent() instanceof ViewGroup) {
            ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
        }
    }
}
