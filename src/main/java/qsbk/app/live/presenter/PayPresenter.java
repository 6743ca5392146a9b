package qsbk.app.live.presenter;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.stat.StatServiceHelper;

/**
 * Stats of the "balance not sufficient" pay dialog.
 */
public class PayPresenter {

    /** A button of the pay dialog: recharge (positive) or cancel, from the screen that showed it. */
    public static void statPayDialogBtnClick(boolean positive, String from) {
        Map<String, Object> map = new HashMap<>();
        map.put("from", from);
        map.put("action", positive ? "recharge" : "cancel");
        StatServiceHelper.onEvent("mobile_pay_dialog_click", map);
    }
}
