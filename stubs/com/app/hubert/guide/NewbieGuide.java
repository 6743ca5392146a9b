package com.app.hubert.guide;

import androidx.fragment.app.Fragment;

import com.app.hubert.guide.core.Builder;

/**
 * Stand-in for the NewbieGuide library (com.app.hubert.guide, a customised fork not on Maven
 * Central), only the members the app calls: a guide built for an activity or a fragment's, shown as an
 * overlay on the anchor view.
 */
public class NewbieGuide {

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.requireActivity());
    }

    public static Builder with(android.app.Activity activity) {
        return new Builder(activity);
    }

    private NewbieGuide() {
    }
}
