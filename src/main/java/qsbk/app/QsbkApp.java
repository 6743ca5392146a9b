package qsbk.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.webkit.WebSettings;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import qsbk.app.ad.bytedancer_mediation.TTAdManagerHolder;
import qsbk.app.core.model.User;
import qsbk.app.core.net.UrlSwitcher;
import qsbk.app.core.provider.UserInfoProviderHelper;
import qsbk.app.core.stat.QbStatService;
import qsbk.app.core.stat.StatServiceHelper;
import qsbk.app.core.utils.AppUtils;
import qsbk.app.core.utils.DeviceUtils;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * The app: sets up routing, images and the app singletons at start.
 */
public class QsbkApp extends Application {

    /** Modules with ARouter tables: this app's (arouter-compiler's AROUTER_MODULE_NAME) and ARouter's own. */
    private static final String[] AROUTER_MODULES = {"app", "arouterapi"};
    private static final String AROUTER_TABLE_PACKAGE = "com.alibaba.android.arouter.routes.ARouter$$";

    public static Context mContext;
    private static QsbkApp sInstance;

    public static QsbkApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mContext = this;
        // Java heap buffers and the Java transcoder: none of Fresco's native libraries is loaded.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true).build(), null, false);
        AppUtils.getInstance().init(this, new AppUserInfoProvider());
        UrlSwitcher.initAllDomains();
        initStat();
        initRouter();
        Constants.localVersionName = DeviceUtils.getAppVersionName();
        TTAdManagerHolder.init(this);
    }

    /** The index config: the API's settings, which the home screen fetches; the last start's until they arrive. */
    public static JSONObject indexConfig() {
        return IndexConfig.getInstance();
    }

    /** The user agent of the app's web pages. */
    public String getDefaultWebViewUA() {
        return WebSettings.getDefaultUserAgent(this);
    }

    /** The stat services, told the signed-in user if there is one. */
    private void initStat() {
        String channel = getString(R.string.app_channel);
        StatServiceHelper.get().init(this, channel);
        QbStatService.init(this, channel);
        QbStatService.setParamConfig(this, UserInfoProviderHelper.getUserIdStr(), DeviceUtils.getDeviceId());
        User user = UserInfoProviderHelper.getUser();
        if (user != null) {
            StatServiceHelper.getService().setUser(user);
        }
    }

    public static boolean isUserLogin() {
        return AppUtils.getInstance().getUserInfoProvider().isLogin();
    }

    /** The signed-in user, or null. */
    public static User getLoginUserInfo() {
        return UserInfoProviderHelper.getUser();
    }

    /**
     * ARouter finds its route tables by scanning the app's dex files, unless its cached list of table
     * classes is current for this app version. The tables that arouter-compiler generated for each
     * module are known by name, so the cache is written before ARouter starts and ARouter loads them
     * from it.
     */
    private void initRouter() {
        Set<String> tables = new HashSet<>();
        for (String module : AROUTER_MODULES) {
            for (String kind : new String[]{"Root", "Providers", "Interceptors"}) {
                String name = AROUTER_TABLE_PACKAGE + kind + "$$" + module;
                try {
                    Class.forName(name, false, getClassLoader());
                    tables.add(name);
                } catch (ClassNotFoundException e) {
                    // this module has no table of that kind
                }
            }
        }
        SharedPreferences.Editor cache = getSharedPreferences("SP_AROUTER_CACHE", Context.MODE_PRIVATE).edit()
                .putStringSet("ROUTER_MAP", tables);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            cache.putString("LAST_VERSION_NAME", info.versionName).putInt("LAST_VERSION_CODE", info.versionCode);
        } catch (Exception e) {
            // without the version ARouter rebuilds its map by itself
        }
        cache.commit();
        ARouter.init(this);
    }
}
