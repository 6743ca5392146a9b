package qsbk.app.business.abtest;

import qsbk.app.QsbkApp;

/**
 * The new-user ad test: users of group B see no third-party ads. The group comes from the index
 * config's "new_user_ad_group".
 */
public class NewUserAdShowAbtest {

    public static boolean isGroupB() {
        return "B".equals(QsbkApp.indexConfig().optString("new_user_ad_group"));
    }
}
