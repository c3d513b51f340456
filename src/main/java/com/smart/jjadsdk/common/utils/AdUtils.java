/*
 * Static helpers that convert between dp and px, read density and physical screen size from the
 * display metrics, and dismiss the keyguard after an ad sends the user to another app.
 */
package com.smart.jjadsdk.common.utils;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.smart.jjadsdk.JJADConfig;
import com.smart.jjadsdk.JJAdSDk;

/**
 * 尺寸换算、屏幕信息
 */
public class AdUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest integer: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28 px. px2dp rounds the same way.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getPpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * 屏幕对角线尺寸，单位英寸
     */
    public static double getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // xdpi and ydpi are physical pixels per inch, so each ratio is in inches. For example,
        // 1080 / 400 = 2.7 and 1920 / 400 = 4.8 give a diagonal of about 5.51.
        double width = dm.widthPixels / dm.xdpi;
        double height = dm.heightPixels / dm.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    /**
     * Called after the ad sent the user to another app. When ads show over the lock screen, the
     * keyguard, while locked, is dismissed so that app is seen.
     */
    public static void notifyAction(Context context) {
        JJADConfig config = JJAdSDk.getsJjadConfig();
        // This needs the SDK config, its showWhenLocked setting, an Activity context and Android O
        // or later, because requestDismissKeyguard exists only from API 26.
        if (config != null && config.getshowWhenLocked() && context instanceof Activity
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager.isKeyguardLocked()) {
                keyguardManager.requestDismissKeyguard((Activity) context, null);
            }
        }
    }
}
