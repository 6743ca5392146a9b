package qsbk.app.live.ui.ovo;

import android.content.Context;

import qsbk.app.core.widget.BannerView;

/**
 * The banner header of the 1v1 lists.
 */
public class OvoBannerView extends BannerView {

    public OvoBannerView(Context context) {
        super(context);
    }
}
