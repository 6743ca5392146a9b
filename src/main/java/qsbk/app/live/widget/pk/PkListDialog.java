package qsbk.app.live.widget.pk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.net.Callback;
import qsbk.app.core.net.NetRequest;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.adapter.PkListAdapter;
import qsbk.app.live.model.PKAnchorWrapper;

/**
 * The anchor's PK panel: the "only followers may invite me" switch, the anchors live now (a tap on
 * one's button invites them) and random matching. While a
 * random match runs it shows which candidate is being asked and the seconds left for it, and its
 * button cancels the match; closed by the anchor while matching, the match goes on in the PK
 * status bar.
 */
public class PkListDialog extends BaseDialog {

    private final PkMatchListener mListener;
    private final long mSecondUntilFinished;
    private boolean mMatching;
    private TextView mMatchStatus;
    private TextView mRandomMatch;
    private PkDialogSettingsView mSettings;
    private final ArrayList<PKAnchorWrapper> mAnchors = new ArrayList<>();
    private PkListAdapter mAdapter;

    public PkListDialog(Activity activity, long secondUntilFinished, PkMatchListener listener) {
        super(activity, R.style.SimpleDialog);
        mSecondUntilFinished = secondUntilFinished;
        mListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pk_list;
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected void initView() {
        mMatchStatus = $(R.id.tv_match_status);
        mRandomMatch = $(R.id.btn_random_match);
        mRandomMatch.setOnClickListener(v -> {
            if (mMatching) {
                mListener.onPkRandomMatchCancel(false);
            } else {
                mListener.onPKRandomMatchRequest(false);
            }
        });
        mSettings = $(R.id.view_pk_settings);
        RecyclerView list = $(R.id.rv_pk_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new PkListAdapter(getContext(), mAnchors);
        mAdapter.setOnClickListener(anchor -> {
            mListener.onPkMatchRequestPost(anchor);
            dismiss();
        });
        list.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        if (mSecondUntilFinished > 0) {
            startMatch();
        } else {
            cancelMatch();
        }
        loadAnchors();
    }

    /** The anchors to invite, the random match's seconds and whether only followers may invite. */
    private void loadAnchors() {
        NetRequest.getInstance().get("https://live.example/pk/list", new Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                List<PKAnchorWrapper> anchors = AppUtils.fromJson(response.optString("anchors"), new TypeToken<List<PKAnchorWrapper>>() {
                });
                mAnchors.clear();
                if (anchors != null) {
                    mAnchors.addAll(anchors);
                }
                mAdapter.notifyDataSetChanged();
                mSettings.setRelationSwitch(response.optInt("only_followers") == 1);
                mListener.onPKTimeInit(response.optInt("rand_match_wait"), response.optInt("rand_match_timeout"),
                        response.optBoolean("show_random_match"));
            }
        }, "pk_list", true);
    }

    /** The match asks its anchorSeq-th candidate, who has countDown seconds to answer. */
    public void update(int anchorSeq, int countDown) {
        if (mMatchStatus != null) {
            mMatchStatus.setText(getContext().getString(R.string.live_pk_match_status, anchorSeq, countDown));
        }
    }

    public void startMatch() {
        mMatching = true;
        if (mRandomMatch != null) {
            mRandomMatch.setText(R.string.live_pk_match_cancel);
            mMatchStatus.setVisibility(View.VISIBLE);
        }
    }

    public void cancelMatch() {
        mMatching = false;
        if (mRandomMatch != null) {
            mRandomMatch.setText(R.string.live_pk_random_match);
            mMatchStatus.setVisibility(View.GONE);
            mMatchStatus.setText(R.string.live_pk_matching);
        }
    }

    /** Closed by the anchor (back or outside) while matching: the match goes on in the status bar. */
    @Override
    public void cancel() {
        super.cancel();
        if (mMatching) {
            mListener.showPkMatching();
        }
    }
}
