/*
 * Builds absolute paths into the effects resource tree kept under the beauty bundle cache
 * directory. Every getter is composed from getResourcePath, so moving that root moves every path.
 * Only getDownloadedStickerDir touches the file system, creating its directory. The other getters
 * return plain strings whether or not the files exist.
 */
package qsbk.app.live.byteDance;

import android.content.Context;

import java.io.File;

import qsbk.app.core.utils.CachePath;

public class ResourceHelper {

    //LicenseBag.bundle, name 是针对包名生成的，包名不一致需要重新复制 License
    private static final String LICENSE_NAME = "remao_20200922_20210923_%s_v3.9.2.1.licbag";

    /**
     * This is appended to getBeautyBundlePath with no separator, so the root is only a
     * subdirectory if that path already ends in one.
     */
    public static final String RESOURCE = "resource";

    public static String getResourcePath() {
        return CachePath.getBeautyBundlePath() + RESOURCE;
    }

    public static String getModelDir() {
        return getResourcePath() + File.separator + "ModelResource.bundle";
    }

    public static String getLicensePath() {
        return getResourcePath() + File.separator + "LicenseBag.bundle";
    }

    public static String getLicensePath(Context context) {
        // For example, a package p gives getLicensePath() + separator + the format with p in place
        // of %s.
        return getLicensePath() + File.separator + String.format(LICENSE_NAME, context.getPackageName());
    }

    private static String getStickerResource() {
        return getResourcePath() + File.separator + "StickerResource.bundle";
    }

    public static String getStickersPath() {
        return getStickerResource() + File.separator + "stickers";
    }

    public static String getAnimojiPath() {
        return getStickerResource() + File.separator + "animoji";
    }

    public static String getGamePath() {
        return getStickerResource() + File.separator + "game";
    }

    public static String getComposeMakeupPath() {
        return getResourcePath() + File.separator + "ComposeMakeup.bundle";
    }

    public static String getComposeMakeupComposerPath() {
        // The inner segment uses a literal slash rather than File.separator, which is the same
        // character on Android.
        return getComposeMakeupPath() + File.separator + "ComposeMakeup/composer";
    }

    /**
     * 美颜、微整形等资源统一放在此目录下
     */
    public static String getComposePath() {
        // The trailing separator lets getBeautyPath and getReshapePath append their folder names
        // directly.
        return getComposeMakeupPath() + File.separator + "ComposeMakeup" + File.separator;
    }

    public static String getBeautyPath() {
        return getComposePath() + "beauty_Android_live";
    }

    public static String getReshapePath() {
        return getComposePath() + "reshape_live";
    }

    public static String getFilterResource() {
        return getResourcePath() + File.separator + "FilterResource.bundle";
    }


    public static String getStickerPath(String relativePath) {
        return getStickersPath() + File.separator + relativePath;
    }

    public static String getAnimojiPath(String relativePath) {
        return getAnimojiPath() + File.separator + relativePath;
    }

    public static String getGamePath(String relativePath) {
        return getGamePath() + File.separator + relativePath;
    }

    public static String getDownloadedStickerDir() {
        // The result is getResourcePath()/download/sticker, which is created on first call if
        // absent.
        File stickerDir = new File(new File(getResourcePath(), "download"), "sticker");
        if (!stickerDir.exists()) {
            stickerDir.mkdirs();
        }
        return stickerDir.getAbsolutePath();
    }

    public static String getFilterResourcePathByName(String filterResourcePath) {
        return getFilterResource() + File.separator + "filter" + File.separator + filterResourcePath;
    }

    public static String getVapPath() {
        return getResourcePath() + File.separator +"Vap.bundle";
    }

    public static String getVapPath(String relativePath) {
        return getVapPath() + File.separator + relativePath;
    }
}
