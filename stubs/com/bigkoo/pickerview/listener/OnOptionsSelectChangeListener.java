package com.bigkoo.pickerview.listener;

/**
 * Stand-in for Android-PickerView (not served): the options scrolled to, before confirming.
 */
public interface OnOptionsSelectChangeListener {

    void onOptionsSelectChanged(int options1, int options2, int options3);
}
