package qsbk.app.core.web.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.R;
import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.ui.base.BaseActivity;

/**
 * A web page screen: opens the URL given in the "url" extra under a title bar that shows the
 * page's title. Back goes back in the page history first.
 */
@Route(path = ARouterConstants.Path.Web.COMMON)
public class WebActivity extends BaseActivity {

    /** The route's keys: ARouter puts a route query's values into the extras only for declared keys. */
    @Autowired(name = ARouterConstants.Param.Web.URL)
    String mUrl;
    @Autowired(name = ARouterConstants.Param.Web.TITLE)
    String mTitle;

    protected QsbkWebView mWebView;

    public static void launch(Context context, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(ARouterConstants.Param.Web.URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.core_web_activity;
    }

    /**
     * Whether the title bar with the page title and back button shows.
     */
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected void initView() {
        if (isShowTitleBar()) {
            setUp();
        }
        mWebView = findViewById(R.id.web_view);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
    }

    @Override
    protected void initData() {
        String title = getIntent().getStringExtra(ARouterConstants.Param.Web.TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        String url = getIntent().getStringExtra(ARouterConstants.Param.Web.URL);
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.onDestroy();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
