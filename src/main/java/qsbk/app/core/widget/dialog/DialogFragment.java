package qsbk.app.core.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Shows the dialog a {@link SimpleDialog.Builder} describes, kept across the host's lifecycle by
 * the fragment manager: {@code DialogFragment.newInstance(builder).show(fragmentManager, tag)}.
 */
public class DialogFragment extends androidx.fragment.app.DialogFragment {

    private SimpleDialog.Builder mBuilder;

    public static DialogFragment newInstance(SimpleDialog.Builder builder) {
        DialogFragment fragment = new DialogFragment();
        fragment.mBuilder = builder;
        fragment.setCancelable(builder.isCancelable());
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mBuilder == null) {
            // Recreated by the system without its builder: nothing to show.
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        return mBuilder.build(requireActivity(), this);
    }

    public SimpleDialog.Builder getBuilder() {
        return mBuilder;
    }
}
