/*
 * Bottom-anchored dialog with five report buttons and a cancel button for reporting the other user
 * in a one-vs-one round. Tapping a report button sends that button's label as the comment,
 * together with the round id and the reported user's origin id and origin. When the request
 * finishes, the dialog dismisses itself and shows a success toast. The pending request is kept so
 * that dismissing the dialog cancels it.
 */
package qsbk.app.live.ui.ovo;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.android.volley.toolbox.JsonObjectRequest;
import com.bytedance.applog.tracker.Tracker;
import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.model.User;
import qsbk.app.core.net.NetworkRequestBuilder;
import qsbk.app.core.utils.ToastUtil;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

public class OneVsOneReportDialog extends BaseDialog implements View.OnClickListener {
    private User mUser;
    private long mRoundId;
    /**
     * Kept so dismiss can cancel an in-flight report.
     */
    private JsonObjectRequest mRequest;

    public OneVsOneReportDialog(Context context, long roundId, User user) {
        super(context);

        mRoundId = roundId;
        mUser = user;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_one_vs_one_report_dialog;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        $(R.id.btn_report_1).setOnClickListener(this);
        $(R.id.btn_report_2).setOnClickListener(this);
        $(R.id.btn_report_3).setOnClickListener(this);
        $(R.id.btn_report_4).setOnClickListener(this);
        $(R.id.btn_report_5).setOnClickListener(this);
        $(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both analytics trackers see every click before it is handled, cancel included.
        Tracker.onClick(v);
        VdsAgent.onClick(this, v);
        if (v.getId() == R.id.btn_cancel) {
            dismiss();
            return;
        }
        // the button's label is sent as the report reason
        if (v instanceof Button) {
            // Any clicked view other than cancel that is a Button sends its text, so the five
            // report buttons share this one path.
            report((String) ((Button) v).getText());
        }
    }

    /**
     * A null mUser sends null for to_id and to_source, while round_id and comment are still sent.
     */
    private void report(String comment) {
        mRequest = NetworkRequestBuilder.url("https://live.ovo-live.example/v1/onematch/user/report")
                .method(1)
                .lifecycle(this)
                .param("round_id", String.valueOf(mRoundId))
                .param("to_id", mUser != null ? String.valueOf(mUser.getOriginId()) : null)
                .param("to_source", mUser != null ? String.valueOf(mUser.getOrigin()) : null)
                .param("comment", comment)
                .onFinished(new NetworkRequestBuilder.OnFinished() {
                    @Override
                    public void call() {
                        // Dismiss and the toast run from the finished callback, not from a success
                        // callback.
                        dismiss();
                        ToastUtil.Short(R.string.share_report_success);
                    }
                })
                .isSilent(true)
                .request();
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }
}
