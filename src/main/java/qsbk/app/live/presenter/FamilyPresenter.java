package qsbk.app.live.presenter;

import androidx.fragment.app.FragmentActivity;

/**
 * The anchor's family support in the room. The first commit names no source for the family's
 * data (no endpoint, no room field), so loading shows nothing yet.
 */
public class FamilyPresenter extends LivePresenter {

    public FamilyPresenter(FragmentActivity activity) {
        super(activity);
    }

    public void loadFamilySupport() {
    }
}
