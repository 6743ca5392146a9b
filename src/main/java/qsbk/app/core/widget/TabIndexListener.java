package qsbk.app.core.widget;

/**
 * A page of the home screen: its tab key is one of {@link TabIndex}.
 */
public interface TabIndexListener {
    String getTabIndex();
}
