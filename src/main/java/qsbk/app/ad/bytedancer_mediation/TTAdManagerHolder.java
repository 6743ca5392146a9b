/*
 * Initializes the mediation ad SDK with a fixed configuration, guarded by a static flag so that
 * repeated calls to init skip the work. init delegates to doInit, which calls buildConfig only on
 * the first pass. buildConfig can also be called on its own and returns a newly built config each
 * time.
 */
package qsbk.app.ad.bytedancer_mediation;

import android.content.Context;

import com.bytedance.msdk.api.TTAdConfig;
import com.bytedance.msdk.api.TTMediationAdSdk;

public class TTAdManagerHolder {
    private static boolean sInit ;
    public static void init(Context context){
        doInit(context);
    }

    //接入网盟广告sdk的初始化操作，只执行一次
    private static void doInit(Context context){
        // The flag is set only after initialize returns, so an exception thrown from initialize
        // leaves it false and a later init tries again.
        if (!sInit) {
            TTMediationAdSdk.initialize(context,buildConfig());
           sInit = true;
        }
    }

    public static TTAdConfig buildConfig(){
           TTAdConfig ttAdConfig = new TTAdConfig.Builder()
                .appId("YOUR_PANGLE_APP_ID")
                .appName("糗事百科")
                .openAdnTest(false)
                .isPanglePaid(false)
                .openDebugLog(false)
                .usePangleTextureView(true)
                .setPangleTitleBarTheme(1)
                .allowPangleShowNotify(true)
                .allowPangleShowPageWhenScreenLock(true)
                .setPangleDirectDownloadNetworkType(4, 3)
                .needPangleClearTaskReset()
                .build();
        return ttAdConfig;
    }
}
