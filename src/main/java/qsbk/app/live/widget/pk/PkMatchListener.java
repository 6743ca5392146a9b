package qsbk.app.live.widget.pk;

import qsbk.app.live.model.PkAnchor;

/**
 * What the PK dialogs (list, invite, waiting, reject, match miss) tell the push room's PK
 * presenter: random matching, invitations sent, cancelled, accepted or rejected, and which dialog
 * shows next.
 */
public interface PkMatchListener {

    void onPKRandomMatchRequest(boolean dismissList);

    void onPkRandomMatchCancel(boolean dismissList);

    void onPkMatchRequestPost(PkAnchor anchor);

    void onPkMatchCancelPost(PkAnchor anchor);

    void onPkMatchAction(int pk_status, PkAnchor anchor);

    void onPKAccept(PkAnchor anchor);

    void onPKReject(PkAnchor anchor);

    void onPKTimeInit(int randMatchWait, int randMatchTimeout, boolean showRandomMatch);

    void showPkListDialog(long secondUntilFinished);

    void showPkMatching();

    void showPkWaiting(long secondUntilFinished, PkAnchor anchor);
}
