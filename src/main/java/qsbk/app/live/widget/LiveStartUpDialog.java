package qsbk.app.live.widget;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.Window;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.utils.WindowUtils;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;

/**
 * The start-up window of a list: the picture at the given url with a close button. Subclasses
 * choose the layout (with the ids {@code live_start_up_sdv} and {@code live_start_up_iv_close}),
 * whether a touch outside closes it, and the picture's height as a factor of the window width.
 */
public class LiveStartUpDialog extends BaseDialog {

    private final String mUrl;

    public LiveStartUpDialog(Activity context, String url) {
        super(context);
        mUrl = url;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_start_up_dialog;
    }

    protected float getHeightFactor() {
        return 1.2f;
    }

    @Override
    protected void initView() {
        SimpleDraweeView picture = $(R.id.live_start_up_sdv);
        ViewGroup.LayoutParams lp = picture.getLayoutParams();
        lp.height = (int) (WindowUtils.getScreenWidth() * 0.8f * getHeightFactor());
        picture.setLayoutParams(lp);
        $(R.id.live_start_up_iv_close).setOnClickListener(v -> dismiss());
    }

    @Override
    protected void initData() {
        SimpleDraweeView picture = $(R.id.live_start_up_sdv);
        picture.setImageURI(mUrl);
        Window window = getWindow();
        if (window != null) {
            window.setLayout((int) (WindowUtils.getScreenWidth() * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
