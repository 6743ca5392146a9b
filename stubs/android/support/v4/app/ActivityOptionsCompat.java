package android.support.v4.app;

import android.os.Bundle;

/**
 * Stand-in for the support library's ActivityOptionsCompat, the type of arouter-api's
 * {@code Postcard.withOptionsCompat}; the app passes no options, so there is nothing to hand on.
 */
public class ActivityOptionsCompat {
    public Bundle toBundle() {
        return null;
    }
}
