package android.support.v4.app;

import android.os.Bundle;

/**
 * Stand-in for the old support library's Fragment, which ARouter (arouter-api and arouter-compiler
 * 1.5.2, built against the support library) names; on an AndroidX build Jetifier rewrites those
 * names. arouter-compiler looks the type up while it reads {@code @Route} targets, and arouter-api
 * checks for it when a route leads to a fragment. The app routes to no such fragment.
 */
public class Fragment {
    public void setArguments(Bundle args) {
    }
}
