/*
 * Registers at Config.DEGRADE_SERVICE as the router's degrade service. Both init and onLost only
 * write a debug log under the ARouter:: tag, so a lost route yields a log line and no fallback
 * navigation.
 */
package qsbk.app.core.arouter;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.service.DegradeService;

import qsbk.app.core.utils.LogUtils;

/**
 * 普通可自定义的降级策略
 * */
@Route(path = ARouterConstants.Config.DEGRADE_SERVICE)
public class ARouterDegradeService implements DegradeService {

    @Override
    public void init(Context context) {
        LogUtils.d("ARouter::", "ARouter init degrade service over");
    }

    /**
     * 对于所有找不到跳转目标的url跳转会回调这个接口
     * */
    @Override
    public void onLost(Context context, Postcard postcard) {
        LogUtils.d("ARouter::", "ARouter degrade service onLost " + postcard);
    }
}
