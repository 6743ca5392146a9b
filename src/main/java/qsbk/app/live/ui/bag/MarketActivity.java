package qsbk.app.live.ui.bag;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.ConfigInfoUtil;
import qsbk.app.live.R;

/**
 * The shop ({@code /live/store}); {@link BagActivity} shows the backpack the same way.
 */
@Route(path = ARouterConstants.Path.Live.STORE)
public class MarketActivity extends BaseActivity {

    protected boolean isBackpackPage() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_market;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(isBackpackPage() ? R.string.market_backpack_title : R.string.market_store_title);
        if (getSupportFragmentManager().findFragmentById(R.id.market_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.market_container, MarketFragment.newInstance(isBackpackPage())).commitNow();
        }
    }

    @Override
    protected void initData() {
        // the enter effects and their resources come with the remote config
        ConfigInfoUtil.instance().updateConfigInfo(false);
    }
}
