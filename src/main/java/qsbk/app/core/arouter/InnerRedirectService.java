package qsbk.app.core.arouter;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * Opens the page a backend item points at, by its jump type and parameters.
 */
public interface InnerRedirectService extends IProvider {
    void innerRedirect(int jumpType, String jumpParams);
}
