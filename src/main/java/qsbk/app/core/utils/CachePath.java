/*
 * Builds every cache directory path from one root string, sRootPath. A static initializer sets it
 * the first time the class is used: "/Remix" under the external files directory when the SD card
 * is mounted, else under internal files. The initializer also tries to create that directory.
 * AppUtils must already hold the app context before the class is first touched. Each getter
 * appends a fixed subfolder with a trailing slash to the current root. A later setRootPath
 * therefore changes all paths returned afterwards, but those folders are not created here.
 */
package qsbk.app.core.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class CachePath {

    private static final String ROOT_DIR = "/Remix";
    public static String sRootPath;

    static {

        Context context = AppUtils.getInstance().getAppContext();
        if (SdcardUtils.isSDCardMounted()) {
            sRootPath = context.getExternalFilesDir("") + ROOT_DIR;
        } else {
            sRootPath = context.getFilesDir() + ROOT_DIR;
        }

        File ROOT_DIR = null;
        try {
            ROOT_DIR = new File(sRootPath);
            // mkdirs is also called when the path exists as a regular file, and its boolean result
            // is not checked.
            if (!ROOT_DIR.exists() || ROOT_DIR.isFile()) {
                ROOT_DIR.mkdirs();
            }
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        Log.e("CachePath", "static{ mRootPath = " + sRootPath + " }");
    }


    public static void setRootPath(String rootPath) {
        // A null or empty argument is ignored, leaving the previous root in place.
        if (!TextUtils.isEmpty(rootPath)) {
            sRootPath = rootPath;
        }
    }

    public static String getRootPath() {
        return sRootPath;
    }

    public static File getRootFile() {
        // A new File is made on each call with no existence check.
        return new File(sRootPath);
    }

    /**
     * 下载临时文件目录
     */
    public static String getDownloadTempPath() {
        // With root "/data/Remix" this returns "/data/Remix/.Temp/", and callers can append a file
        // name directly.
        return sRootPath + "/.Temp/";
    }

    /**
     * 资源类目录，礼物、gif什么的
     */
    public static String getResPath() {
        return sRootPath + "/.Res/";
    }

    /**
     * 礼物解压目录
     */
    public static String getGiftPath() {
        return sRootPath + "/.Animation/";
    }

    /**
     * 横屏礼物
     */
    public static String getVideoGiftPath() {
        return sRootPath + "/.VideoAnimation/";
    }

    /**
     * 透明视频解压位置
     */
    public static String getAlphaVideoPath() {
        return sRootPath + "/.AlphaVideo/";
    }

    /**
     * 横屏礼物
     */
    public static String getVideoAlphaVideoPath() {
        return sRootPath + "/.VideoAlphaVideo/";
    }

    /**
     * 礼物连送效果解压目录
     */
    public static String getComboPath() {
        return sRootPath + "/.Combo/";
    }

    /**
     * 表情解压目录
     */
    public static String getExpressPath() {
        return sRootPath + "/.Express/";
    }

    /**
     * 市场资源目录
     */
    public static String getMarketPath() {
        return sRootPath + "/.Market/";
    }

    /**
     * 进场动画解压目录
     */
    public static String getEnterPath() {
        return sRootPath + "/.Enter/";
    }

    /**
     * 背景解压目录
     */
    public static String getScenePath() {
        return sRootPath + "/.Scene/";
    }


    /**
     * 美颜资源文件
     */
    public static String getBeautyBundlePath() {
        return sRootPath + "/.BUNDLE/";
    }

    /**
     * 保存目录
     */
    public static String getSavePath() {
        // Unlike the other folders, Save and Log have no leading dot.
        return sRootPath + "/Save/";
    }

    /**
     * 日志目录
     */
    public static String getLogPath() {
        return sRootPath + "/Log/";
    }
}
