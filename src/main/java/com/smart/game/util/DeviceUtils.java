/*
 * Reads device identifiers, telephony codes and screen metrics from Android system services, plus
 * a navigation-bar check made by reflection. The identifier getters other than getMcc and
 * getDeviceName catch any exception and return an empty string, so a missing permission gives ""
 * rather than a crash. Screen methods log each value they read. The real-height method builds a
 * fallback from the width, the DisplayMetrics height and the navigation-bar height, then replaces
 * it with the real display size when the reflective call succeeds. Density methods snap a dpi
 * value to the nearest of four buckets.
 */
package com.smart.game.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 手机设备管理 包括获取IMSI，ICCID等
 */
public class DeviceUtils {
    private static final String LOG_TAG = "DeviceUtils";
    private static PowerManager.WakeLock sWakeLock;
    private static Vibrator mVibrator = null;

    /**
     * MCC是Mobile Country Code，即移动国家代码（中国的为460）；MNC是Mobile NetworkCode，即移动网络号码（中国移动为00，中国联通为01）。
     *
     * @return
     */
    public static String getMcc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getNetworkOperator is MCC followed by MNC in one digit string, so the first three
        // characters are the MCC; null or shorter strings give "".
        String operator = tm.getNetworkOperator();
        String mcc = "";
        if (operator != null && operator.length() >= 3) {
            mcc = operator.substring(0, 3);
        }
        return mcc;
    }

    public static String getDeviceId(Context context) {
        try {
            // Any exception from the helper is printed and turned into "".
            return GetIMEIHelper.getIMEI(context);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * ICC的全名Integrated Circuit Card，集成电路卡。ICCID是IC卡的唯一识别码。
     *
     * @param context
     * @return
     */
    public static String getSimSerialNumber(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A SecurityException, as when phone-state permission is missing, ends here as ""; a
            // null serial is returned unchanged.
            return telephonyManager.getSimSerialNumber();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Subscriber Identification Number 国际移动客户识别码 Unique subscriber identifier
     *
     * @param context
     * @return
     */
    public static String getIMSI(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Exceptions give "", while a null subscriber id is returned as is.
            return manager.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取手机的AndroidId
     *
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        try {
            // Any exception gives ""; a null value is returned unchanged.
            return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String wifiMacAddress = wm.getConnectionInfo().getMacAddress();
            // If no address is returned, toUpperCase throws NullPointerException, which the catch
            // turns into "".
            return wifiMacAddress.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Clears the field after release, so a second call finds null and does nothing.
     */
    private static void releaseWakeLock() {
        if (sWakeLock != null) {
            sWakeLock.release();
            sWakeLock = null;
        }
    }

    /**
     * 获取手机机器型号
     *
     * @return 如： SM-N9008 则返回"SM-N9008"
     */
    public static String getDeviceName(){
        return Build.MODEL;
    }

    /**
     *
     * 获取屏幕分辨率因子
     *
     */
    public static float getDensity(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        Log.d(LOG_TAG, "screen density : " + density);
        return density;
    }

    /**
     * 获取屏幕像素密度
     *
     * @return DENSITY_XHIGH = 320， DENSITY_TV = 213， DENSITY_HIGH = 240， DENSITY_MEDIUM = 160
     * DENSITY_LOW = 120 DENSITY_DEFAULT = 160
     */
    public static int getDensityDpi(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        Log.d(LOG_TAG, "screen densityDpi : " + densityDpi);
        return densityDpi;
    }

    public static String getDensityDpiSize(Context context) {
        int densityDpi = getDensityDpi(context);
        String resolution = getDensityDpiSize(densityDpi);
        Log.d(LOG_TAG, "screen densityDpi size : " + resolution);
        return resolution;
    }

    /**
     * 获取屏幕密度 dpi 
     * @param densityDpi 手机屏幕像素密度
     * @return  240："h"，320："xh"，480："xxh"，640："xxxh"
     */
    public static String getDensityDpiSize(int densityDpi){
        String resolution;
        int nearestDpi = calculateDensityDpiSize(densityDpi);
        switch (nearestDpi){
        case 240:
            resolution = "h";
            break;
        case 320:
            resolution = "xh";
            break;
        case 480:
            resolution = "xxh";
            break;
        case 640:
            resolution = "xxxh";
            break;
            default:
                resolution = "xxh";
                break;
        }
        return resolution;
    }

    
    /**
     * 计算dpi范围区间，返回最接近的密度值
     * @param resolution 屏幕像素密度
     * @return
     */
    private static int calculateDensityDpiSize(int resolution){
        int[] buckets = { 240, 320, 480, 640 };
        int[] distances = new int[buckets.length];
        int min = Integer.MAX_VALUE;
        int minIndex = 0;
        for (int i = 0; i < distances.length; i++) {
            distances[i] = Math.abs(buckets[i] - resolution);
            // Strict < keeps the first of two equally near buckets, so ties go to the lower
            // density: 400 dpi is 80 from both 320 and 480 and maps to 320 ("xh"); 420 dpi
            // (distances 180, 100, 60, 220) maps to 480 ("xxh").
            if (distances[i] < min) {
                min = distances[i];
                minIndex = i;
            }
        }
        return buckets[minIndex];
    }
    
    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        Log.d(LOG_TAG, "screen width : " + width);
        return width;
    }

    /**
     * 获取该手机屏幕的真实高度 （不包括底部虚拟按键高度）
     */
    public static int getScreenHeightExcludeVirtualKeyHeight(Context context) {
        int height = context.getResources().getDisplayMetrics().heightPixels;
        Log.d(LOG_TAG, "screen height : " + height);
        return height;
    }

    /**
     * 获取该手机屏幕的真实高度 （包括底部虚拟按键高度）
     */
    public static int getScreenHeightContainsVirtualKeyHeight(Context context) {

        int screenWidth = getScreenWidth(context);

        // The larger of width and height makes the fallback the long edge in either orientation.
        int screenHeight =Math.max(screenWidth, getScreenHeightExcludeVirtualKeyHeight(context));

        // Kept only if the reflective getRealSize call below fails.
        int realScreenHeight = screenHeight + getNavigationBarHeight(context);

        Point point = new Point();
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);

            // getRealSize fills the point with the full display size, including system bars; it is
            // looked up by reflection, and any failure leaves the fallback.
            Method method = Display.class.getMethod("getRealSize", Point.class);
            method.invoke(display, point);

            // The larger of x and y again gives the long edge regardless of rotation, matching the
            // fallback.
            realScreenHeight = Math.max(point.x, point.y);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(LOG_TAG, "screen real height : " + realScreenHeight);

        return realScreenHeight;
    }

    /**
     * 获取状态栏高度
     *
     */
    public static int getStatusBarHeight() {
        // Uses the platform's own dimension from the system Resources, so no Context is needed;
        // the value is in pixels.
        int statusBarHegiht = Resources.getSystem().getDimensionPixelSize(
                Resources.getSystem().getIdentifier("status_bar_height","dimen", "android"));
        Log.d(LOG_TAG, "screen statusbar height : " + statusBarHegiht);
        return statusBarHegiht;
    }

    private static boolean hasNavigationBar() {
        boolean hasNavigationBar = false;
        try {
            // WindowManagerGlobal and its window-manager service are not public API, so each step
            // is reflective; any failure is printed and false is reported.
            Class<?> windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            Method method = windowManagerGlobalClass.getMethod("getWindowManagerService");
            Object windowManager = method.invoke(null);
            Method hasNavigationBarMethod = windowManager.getClass().getMethod("hasNavigationBar");
            hasNavigationBar = (Boolean) hasNavigationBarMethod.invoke(windowManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(LOG_TAG, "screen has navigation bar : " + hasNavigationBar);
        return hasNavigationBar;

    }

    /**
     * 获取虚拟键盘高度
     *
     */
    public static int getNavigationBarHeight(Context context) {
        int navigationBarHegiht = 0;
        Resources resources = context.getResources();

        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimension is absent; even when it exists, the height
        // counts only if hasNavigationBar reports a bar, otherwise 0 is returned.
        if (resourceId > 0) {
            if (hasNavigationBar()) {// 存在虚拟按键的手机

                navigationBarHegiht = resources.getDimensionPixelSize(resourceId);
            }
        }

        Log.d(LOG_TAG, "screen navigation bar height : " + navigationBarHegiht);

        return navigationBarHegiht;
    }
}
