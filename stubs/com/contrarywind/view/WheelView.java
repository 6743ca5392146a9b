package com.contrarywind.view;

/**
 * Stand-in for Android-PickerView's wheel (not served): only the divider type the option pickers
 * are given; the {@link com.bigkoo.pickerview.builder.OptionsPickerBuilder} stand-in ignores it.
 */
public class WheelView {

    public enum DividerType {
        FILL
    }
}
