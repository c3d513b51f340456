/*
 * Collects app and device values for ad requests. Each value comes from one call into
 * AppOperateUtils, DeviceUtils or the platform PackageManager, and this class keeps no state
 * between calls.
 */
package com.smart.jjadsdk.base.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.smart.game.util.AppOperateUtils;
import com.smart.game.util.DeviceUtils;

/**
 * 广告请求用到的设备与应用信息
 */
public class DeviceInfo {

    public static String getAppVersion(Context context) {
        return AppOperateUtils.getCurrentApkVersionName(context);
    }

    public static String getAppName(Context context) {
        // loadLabel returns a CharSequence; String.valueOf turns it into the label users see for
        // the app.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getMac(Context context) {
        return DeviceUtils.getMacAddress(context);
    }

    public static String getImsi(Context context) {
        return DeviceUtils.getIMSI(context);
    }

    public static String getAndroidId(Context context) {
        return DeviceUtils.getAndroidId(context);
    }

    public static int getScreenWidth(Context context) {
        return DeviceUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return DeviceUtils.getScreenHeightExcludeVirtualKeyHeight(context);
    }

    public static float getDensity(Context context) {
        return DeviceUtils.getDensity(context);
    }

    public static String getMcc(Context context) {
        return DeviceUtils.getMcc(context);
    }

    /**
     * The manifest's meta-data "channel", or null when there is none.
     */
    public static String getChannel(Context context) {
        try {
            // GET_META_DATA is needed for metaData to be filled in.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // An app with no meta-data gives a null metaData, and a missing "channel" key makes
            // getString return null; both reach the caller as null.
            return appInfo.metaData == null ? null : appInfo.metaData.getString("channel");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
