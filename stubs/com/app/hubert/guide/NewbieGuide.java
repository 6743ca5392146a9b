package com.app.hubert.guide;

import androidx.fragment.app.Fragment;

import com.app.hubert.guide.core.Builder;

/**
 * Stand-in for the NewbieGuide library (com.app.hubert.guide, a customised fork not on Maven
 * Central), only the members the app calls: a guide built for a fragment's activity, shown as an
 * overlay on the anchor view.
 */
public class NewbieGuide {

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.requireActivity());
    }

    private NewbieGuide() {
    }
}
