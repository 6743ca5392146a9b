package qsbk.app.common.otto;

import android.util.Pair;

import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * The app's event bus: events posted under a tag go to everyone subscribed to the bus.
 */
public class RxBusUtils {

    private static final Subject<Pair<String, Object>> BUS = PublishSubject.<Pair<String, Object>>create().toSerialized();

    public static void post(String tag, Object event) {
        BUS.onNext(Pair.create(tag, event));
    }

    public interface Tag {
        /** A feed ad the user chose to hide; the event is the ad item. */
        String BUS_EVENT_LIST_AD_UNLIKE = "bus_event_list_ad_unlike";
    }
}
