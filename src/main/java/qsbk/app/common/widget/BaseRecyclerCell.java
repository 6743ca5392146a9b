package qsbk.app.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One cell of a list: its view is inflated from {@link #getLayoutId()} once ({@link #onCreate()}
 * finds its parts), then each item bound to it is shown by {@link #onUpdate()}.
 */
public abstract class BaseRecyclerCell {
    private View mCellView;
    private Object mItem;
    private int mPosition;

    public abstract int getLayoutId();

    public abstract void onUpdate();

    public void onCreate() {
    }

    /** Inflates the cell's view for that parent and lets the cell find its parts. */
    public View performCreate(ViewGroup parent) {
        mCellView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
        onCreate();
        return mCellView;
    }

    /** Binds the item at that position of the list. */
    public void performUpdate(int position, Object item) {
        mPosition = position;
        mItem = item;
        onUpdate();
    }

    public <T extends View> T findViewById(int id) {
        return mCellView.findViewById(id);
    }

    public Context getContext() {
        return mCellView.getContext();
    }

    public View getCellView() {
        return mCellView;
    }

    public Object getItem() {
        return mItem;
    }

    public int getPosition() {
        return mPosition;
    }
}
