package qsbk.app.live.widget.pk;

import android.content.Context;
import android.text.TextUtils;

import qsbk.app.core.widget.dialog.SimpleDialog;
import qsbk.app.live.R;

/**
 * Asks the anchor before a PK ends: type 1 ends the PK while it runs, type 2 closes the live during
 * the PK, type 3 ends it in another phase; type 0 only tells that the other anchor left the PK.
 * The room's own tips, when it gives some, take the place of the message.
 */
public class PkCloseDialog extends SimpleDialog {

    public PkCloseDialog(Context context, int type) {
        this(context, type, null);
    }

    public PkCloseDialog(Context context, int type, String tips) {
        super(context, R.style.SimpleDialog);
        int[] messages = {R.string.live_pk_close_by_other, R.string.live_pk_close_confirm,
                R.string.live_pk_close_live_confirm, R.string.live_pk_close_confirm_other};
        message(!TextUtils.isEmpty(tips) ? tips : context.getString(messages[type]));
        positiveAction(context.getString(R.string.live_pk_close_ok));
        if (type != 0) {
            negativeAction(context.getString(R.string.live_pk_close_cancel));
        }
    }
}
