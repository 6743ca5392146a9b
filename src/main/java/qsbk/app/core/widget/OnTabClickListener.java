package qsbk.app.core.widget;

/**
 * A page that reacts to a second tap on its tab in the home screen.
 */
public interface OnTabClickListener {
    void onTabClick();
}
