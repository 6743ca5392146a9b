package qsbk.app.core.web.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.arouter.ARouterConstants;

/**
 * A web page over the whole screen, without a title bar. Given a show time (in seconds), it
 * closes by itself after that long.
 */
@Route(path = ARouterConstants.Path.Web.FULL)
public class FullScreenWebActivity extends WebActivity {

    /** The route's key besides the page's own (see {@link WebActivity}). */
    @Autowired(name = ARouterConstants.Param.Web.TIMEOUT)
    long mShowTime;

    private final Runnable mFinish = this::finish;

    public static void launch(Context context, String url) {
        launch(context, url, 0);
    }

    public static void launch(Context context, String url, long showTime) {
        Intent intent = new Intent(context, FullScreenWebActivity.class);
        intent.putExtra(ARouterConstants.Param.Web.URL, url);
        intent.putExtra(ARouterConstants.Param.Web.TIMEOUT, showTime);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected void initView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.initView();
    }

    @Override
    protected void initData() {
        super.initData();
        long showTime = getIntent().getLongExtra(ARouterConstants.Param.Web.TIMEOUT, 0);
        if (showTime > 0) {
            postDelayed(mFinish, showTime * 1000);
        }
    }
}
