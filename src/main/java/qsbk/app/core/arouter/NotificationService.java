package qsbk.app.core.arouter;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * The host's notification service, looked up through ARouter: posts a notification.
 */
public interface NotificationService extends IProvider {

    void notify(String title, String content);
}
