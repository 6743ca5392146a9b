package qsbk.app.live.presenter;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import qsbk.app.live.R;

/**
 * The room's widget layer (its pendants): the anchor's tool menu turns it on and off
 * ({@link #widgetLiveData} tells which), a PK hides it for its time.
 */
public class LiveWidgetPresenter extends LivePresenter {

    public final MutableLiveData<Boolean> widgetLiveData = new MutableLiveData<>(true);
    private final View mWidgetLayer;

    public LiveWidgetPresenter(FragmentActivity activity) {
        super(activity);
        mWidgetLayer = findViewById(R.id.fl_live_widget);
    }

    /** The tool menu's widget switch. */
    public void doMenuWidget() {
        boolean shown = !Boolean.TRUE.equals(widgetLiveData.getValue());
        widgetLiveData.setValue(shown);
        setLiveWidgetVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /** Shows the layer only while the anchor keeps it on. */
    public void setLiveWidgetVisibility(int visibility) {
        if (mWidgetLayer != null) {
            mWidgetLayer.setVisibility(Boolean.TRUE.equals(widgetLiveData.getValue()) ? visibility : View.GONE);
        }
    }
}
