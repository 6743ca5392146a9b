package qsbk.app.live.ui.noble;

import android.content.Context;

import qsbk.app.core.model.User;
import qsbk.app.core.web.ui.WebActivity;

/** The noble ranks' page (a web page of the app's site), opened for the room's anchor. */
public class NobleActivity {

    public static final String URL = "https://h5.app.example/noble";

    public static void launch(Context context, User anchor) {
        WebActivity.launch(context, anchor == null ? URL
                : URL + "?anchor_id=" + anchor.getOriginIdStr() + "&anchor_source=" + anchor.getOrigin());
    }
}
