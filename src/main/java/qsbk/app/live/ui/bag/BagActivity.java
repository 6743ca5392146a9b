package qsbk.app.live.ui.bag;

import com.alibaba.android.arouter.facade.annotation.Route;

import qsbk.app.core.arouter.ARouterConstants;

/**
 * The backpack ({@code /live/bag}): the user's goods, to use or take off.
 */
@Route(path = ARouterConstants.Path.Live.BAG)
public class BagActivity extends MarketActivity {

    @Override
    protected boolean isBackpackPage() {
        return true;
    }
}
