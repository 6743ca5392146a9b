package qsbk.app.core.arouter;

import com.alibaba.android.arouter.facade.template.IProvider;

import qsbk.app.core.model.User;
import qsbk.app.core.net.NetworkRequestBuilder;

/**
 * Follows a user, or unfollows one already followed; found through ARouter.
 */
public interface UserFollowService extends IProvider {

    void followOrCancel(User user, NetworkRequestBuilder.OnPreExecute onPreExecute, NetworkRequestBuilder.OnSuccessCallback onSuccess,
                        NetworkRequestBuilder.OnFailed onFailed, NetworkRequestBuilder.OnFinished onFinished);
}
