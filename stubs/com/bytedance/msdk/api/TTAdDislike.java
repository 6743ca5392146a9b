package com.bytedance.msdk.api;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Stand-in for the mediation SDK's dislike dialog: a list of reasons; picking one reports it,
 * cancelling reports that.
 */
public class TTAdDislike {
    static final String[] REASONS = {"不感兴趣", "看过了", "内容质量差"};

    private final Activity mActivity;
    private TTDislikeCallback mCallback;

    public TTAdDislike(Activity activity) {
        mActivity = activity;
    }

    public void setDislikeCallback(TTDislikeCallback callback) {
        mCallback = callback;
    }

    public void showDislikeDialog() {
        new AlertDialog.Builder(mActivity)
                .setItems(REASONS, (dialog, which) -> mCallback.onSelected(which, REASONS[which]))
                .setOnCancelListener(dialog -> mCallback.onCancel())
                .show();
        mCallback.onShow();
    }
}
