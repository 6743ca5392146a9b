package qsbk.app.core.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps a text field to at most max characters; input past that is cut and the message shown.
 */
public class TextLengthFilter implements InputFilter {

    private final int mMax;
    private final int mTooLongMessage;

    public TextLengthFilter(int max, int tooLongMessage) {
        mMax = max;
        mTooLongMessage = tooLongMessage;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int keep = mMax - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            return null;
        }
        ToastUtil.Short(mTooLongMessage);
        return keep <= 0 ? "" : source.subSequence(start, start + keep);
    }
}
