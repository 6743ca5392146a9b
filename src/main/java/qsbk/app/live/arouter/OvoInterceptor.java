/*
 * Guards ARouter routes for one-to-one detail and creation. Navigation is stopped when no user is
 * logged in or when the data extra is not a OneVsOne. It is let through unchanged when no
 * BaseActivity is on screen. Otherwise both the postcard and the callback go to
 * OvoStartDialogManager, which performs the verification.
 */
package qsbk.app.live.arouter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;

import java.io.Serializable;

import qsbk.app.core.arouter.ARouterConstants;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.LogUtils;
import qsbk.app.live.ui.ovo.OvoStartDialogManager;

@Interceptor(priority = ARouterConstants.Priority.OVO, name = "ovo")
public class OvoInterceptor implements IInterceptor {

    private static final String TAG = "OvoInterceptor";

    @Override
    public void init(Context context) {
        LogUtils.d(TAG, "ARouter init ovo interceptor over");
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        String path = postcard.getPath();
        if (TextUtils.equals("/ovo/detail", path) || TextUtils.equals("/ovo/new", path)) {//只拦截一对一详情和新建路由
            if (AppUtils.getInstance().getUserInfoProvider().getUser() == null) {
                callback.onInterrupt(new Exception("无登录用户信息"));
                return;
            }
            Activity attachedActivity = AppUtils.getInstance().getAttachedActivity();
            // Both checks let the route go ahead without verification, because the dialog manager
            // needs a BaseActivity to attach to.
            if (attachedActivity == null) {
                callback.onContinue(postcard);
                return;
            }
            if (!(attachedActivity instanceof BaseActivity)) {
                callback.onContinue(postcard);
                return;
            }

            Serializable data = postcard.getExtras().getSerializable("data");
            // A missing data extra is allowed, and the cast then gives a null ovo. Only an extra
            // of the wrong type interrupts the route.
            if (data != null && !(data instanceof OneVsOne)) {
                callback.onInterrupt(new Exception("数据不对"));
                return;
            }
            OneVsOne ovo = (OneVsOne) data;
            LogUtils.d("ARouter::", "ARouter process ovo interceptor from=" + postcard.getExtras().getString("from") + "，ovo=" + ovo);

            // process calls neither onContinue nor onInterrupt on this path. Finishing the route
            // is left to the manager, which holds the postcard and callback.
            OvoStartDialogManager.of((BaseActivity) attachedActivity, ovo, postcard, callback).verify();

        } else {
            callback.onContinue(postcard);
        }
    }
}
