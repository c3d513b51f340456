/*
 * Reads package, version and process information through Android's PackageManager and
 * ActivityManager, for this app, for other installed apps and for APK files on disk. The methods
 * are static, keep no state and share only the log tag and the fallback constants. Many of them
 * wrap the platform call in try/catch and return a fallback value (null, "", 0, "0" or false)
 * instead of throwing. isNativeVersionEligibility reads an installed versionName and passes it to
 * compareVersionName, which turns to compareStr when a segment isn't a plain integer.
 * ActivityManager.forceStopPackage and StrictMode methods are reached through reflection.
 */
package com.smart.game.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.smart.game.debug.DebugLogUtil;

import java.lang.reflect.Method;
import java.util.List;

public class AppOperateUtils {

    private static final String LOG_TAG = "StoryLockerAppInfo";
    /**
     * Fallback values returned when a version lookup throws, so callers get "0" or 0 instead of an
     * exception.
     */
    private static final String DEFAULT_CURRENT_VERSIONNAME = "0";
    private static final int DEFAULT_CURRENT_VERSIONCODE = 0;

    /**
     * 获取当前apk包名
     *
     * @param context
     * @return
     */
    public static String getCurrentApkPackageName(Context context) {
        // Stays null when the lookup throws, and null is then logged and returned.
        String packageName = null;

        try {
            final PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            packageName = packInfo.packageName;
        } catch (Exception e) {
            DebugLogUtil.e(LOG_TAG, "getCurrentApkPackageName error:" + e);
        }

        DebugLogUtil.d(LOG_TAG, "getCurrentApkPackageName " + packageName);

        return packageName;
    }

    /**
     * 获取当前apk版本名称
     *
     * @param context
     * @return
     */
    public static String getCurrentApkVersionName(Context context) {
        // Kept as "0" only when the lookup throws; otherwise whatever versionName the package
        // declares is returned.
        String versionName = DEFAULT_CURRENT_VERSIONNAME;
        try {
            final PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 根据包名获取版本号
     *
     * @param context
     * @param packageName
     * @return
     */
    public static int getApkVersionCode(final Context context, final String packageName) {
        int versionCode = DEFAULT_CURRENT_VERSIONCODE;
        try {
            // A package that isn't installed makes getPackageInfo throw NameNotFoundException,
            // which is caught, so the result is 0.
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            versionCode = packInfo.versionCode;
        } catch (Exception e) {
            DebugLogUtil.e(LOG_TAG, "getApkVersionCode error:" + e);
        }

        return versionCode;
    }

    /**
     * 获取本地apk版本号
     *
     * @param context
     * @param filePath
     * @return
     */
    public static int getLocalPathApkVersionCode(final Context context, final String filePath) {
        int versionCode = DEFAULT_CURRENT_VERSIONCODE;
        try {
            // getPackageArchiveInfo returns null for a file it can't parse, so the next line
            // throws NullPointerException, which is caught and leaves 0.
            PackageInfo packInfo = context.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            versionCode = packInfo.versionCode;
        } catch (Exception e) {
            DebugLogUtil.e(LOG_TAG, "getLocalApkVersionCode error:" + e);
        }

        return versionCode;
    }

    /**
     * 获取当前apk版本号
     *
     * @param context
     * @return
     */
    public static int getCurrentApkVersionCode(final Context context) {
        int versionCode = DEFAULT_CURRENT_VERSIONCODE;

        try {
            final PackageManager packageManager = context.getPackageManager();
            // Same lookup as getApkVersionCode, but fixed to this app's own package and with no
            // extra flags.
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (Exception e) {
            DebugLogUtil.e(LOG_TAG, "getCurrentApkVersionCodeNotCache error:" + e);
        }

        return versionCode;
    }

    /**
     * 获取指定方法的参数类型
     *
     * @param cls
     * @param mName
     * @return
     */
    @SuppressWarnings("rawtypes")
    private static Class[] getParamTypes(Class<?> cls, String mName) {
        Class[] cs = null;
        // getMethods lists public methods, inherited ones included; the loop doesn't break, so
        // with overloads the last match wins, and null is returned when no name matches.
        Method[] mtd = cls.getMethods();
        for (int i = 0; i < mtd.length; i++)
            if (mtd[i].getName().equals(mName)) {
                cs = mtd[i].getParameterTypes();
            }
        return cs;
    }

    /**
     * 调用 StrictMode的ThreadPolicy相关接口
     *
     * @param methodName 方法名
     */
    @SuppressWarnings({"rawtypes", "unchecked" })
    private static void callStrictModeMethod(String methodName) {
        Class strictModeClass = null;
        try {
            // A failed lookup is only printed; strictModeClass stays null and the next try block
            // handles that.
            strictModeClass = Class.forName("android.os.StrictMode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Method method = null;
        try {
            // Only public no-argument static methods can be called this way. If the class lookup
            // failed, strictModeClass is null and the resulting exception is caught here.
            method = strictModeClass.getMethod(methodName);
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断一个App是否安装. 不包括被隐藏的应用.
     *
     * @param context
     * @param packageName
     * @return 安装了 true
     */
    public static Boolean isAppInstall(Context context, String packageName) {
        // Delegates with isIncludeHide false, so no extra query flags are used.
        return isAppInstall(context, packageName, false);
    }

    /**
     * 判断一个App是否安装.
     *
     * @param context
     * @param packageName
     * @param isIncludeHide 是否包括被隐藏的应用
     * @return
     */
    public static Boolean isAppInstall(Context context, String packageName, boolean isIncludeHide) {
        PackageManager pm = context.getPackageManager();
        int flag = 0;
        if (isIncludeHide) {
            // Only this flag differs between the two modes; without it the query uses flags 0.
            flag |= PackageManager.GET_DISABLED_COMPONENTS;
        }
        List<PackageInfo> pinfo = pm.getInstalledPackages(flag);
        if (null != pinfo && pinfo.size() > 0) {
            for (int i = 0; i < pinfo.size(); i++) {
                // Linear scan with an exact, case-sensitive match; a null packageName never
                // matches, so the result is false.
                if (pinfo.get(i).packageName.equals(packageName))
                    return true;
            }
        }
        return false;
    }


    /**
     * 检查packageName的已安装版本是否不低于needVersion
     *
     * @param context
     * @param packageName 包名
     * @param needVersion 需求版本
     * @return
     */
    public static boolean isNativeVersionEligibility(final Context context, final String packageName, final String needVersion) {

        boolean isEligibility = false;

        try {
            // A package that isn't installed throws here and the catch leaves false. Example:
            // installed "2.3.1" against needVersion "2.3" gives true.
            PackageInfo pI = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            final String nativeVersion = pI.versionName;
            DebugLogUtil.d(LOG_TAG, "isNativeVersionEligibility nativeVersion: " + nativeVersion + "  needVersion: " + needVersion);

            isEligibility = compareVersionName(nativeVersion, needVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isEligibility;
    }

    /**
     * 版本字符串比较
     *
     * @param currentVersion 当前版本
     * @param needVersion    需求版本
     * @return
     */
    public static boolean compareVersionName(String currentVersion, String needVersion) {
        // Dot-separated segments are compared left to right, and the first difference decides.
        // Numeric segments compare as numbers, so "1.10" beats "1.9". A missing segment counts as
        // 0, so "1.2" satisfies "1.2.0" but not "1.2.5". A null currentVersion returns false.
        boolean isEligibility = true;
        // An empty or null requirement is met by any installed version, even a null one.
        if (TextUtils.isEmpty(needVersion)) {
            return true;
        }

        try {
            final String[] currentVersionArray = currentVersion.split("\\.");
            final String[] needVersionArray = needVersion.split("\\.");
            final int nativeVersionLength = currentVersionArray.length;
            final int needVersionLength = needVersionArray.length;
            final int length = Math.max(needVersionLength, nativeVersionLength);
            // Runs to the longer array's length. Example "1.2" against "1.2.5": at i = 2 current
            // is "0" and need is "5", so 0 < 5 returns false.
            for (int i = 0; i < length; i++) {
                final String currentVersionStr = i < nativeVersionLength ? currentVersionArray[i] : "0";
                final String needVersionStr = i < needVersionLength ? needVersionArray[i] : "0";
                try {
                    int currentVersionInt = Integer.parseInt(currentVersionStr);
                    int needVersionInt = Integer.parseInt(needVersionStr);
                    if (currentVersionInt < needVersionInt) {
                        return false;
                    } else if (currentVersionInt > needVersionInt) {
                        return true;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // Reached for segments such as "1b" or "rc1". Example "10a" against "9b":
                    // "10a" is longer, so compareStr returns 1 and the check passes.
                    int compareValue = compareStr(currentVersionStr, needVersionStr);
                    if (compareValue < 0) {
                        return false;
                    } else if (compareValue > 0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isEligibility = false;
        }

        // Every segment was equal, so isEligibility is still true: equal versions count as
        // eligible.
        return isEligibility;
    }

    /**
     * 不规则字符串比较
     *
     * @param srcStr
     * @param dstStr
     * @return
     */
    private static int compareStr(String srcStr, String dstStr) {
        // Nulls sort first: two nulls are equal, and a null sorts below any string.
        if (srcStr == null && dstStr == null) return 0;

        if (srcStr == null) return -1;

        if (dstStr == null) return 1;

        final int srcLength = srcStr.length();
        final int dstLength = dstStr.length();

        // Length decides before content, so "abc" beats "zz"; only strings of equal length, such
        // as "ab" and "ac" (-1), fall through to compareTo.
        if (srcLength < dstLength) {
            return -1;
        } else if (srcLength > dstLength) {
            return 1;
        }

        return srcStr.compareTo(dstStr);
    }

    /**
     * 获取所有已经安装应用列表
     *
     * @param context
     * @return packageInfos
     */
    public static List<PackageInfo> getAllInstalledPackages(final Context context) {
        List<PackageInfo> packageInfos = null;
        try {
            // Returns null, not an empty list, when the query throws, so callers must check for
            // null.
            packageInfos = context.getPackageManager().getInstalledPackages(0);
        } catch (Exception e) {
            // just in case
            e.printStackTrace();
        }
        return packageInfos;
    }

    /**
     * 根据包名获取启动intent
     *
     * @return Intent
     * @description 根据包名获取启动intent
     */
    final public static Intent getLaunchIntentByPackageName(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        Intent intent = null;
        try {
            // getLaunchIntentForPackage returns null when the package has no launcher activity, as
            // well as when it isn't installed.
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            // just in case
            e.printStackTrace();
        }
        return intent;
    }

    /**
     * 判断intent对应的应用是否存在
     *
     * @param context
     * @param intent
     * @return boolean
     */
    public static boolean existAppForIntent(Context context, Intent intent) {
        if (null == intent) {
            return false;
        }

        try {
            PackageManager pkgManager = context.getPackageManager();

            // With flags 0 the lookup returns null when no activity matches the intent, and that
            // gives false.
            ResolveInfo resolveInfo = pkgManager.resolveActivity(intent, 0);

            if (resolveInfo != null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * 判断pkg对应的应用是否存在
     *
     * @param context
     * @param apkPkg  apk包名
     * @return
     */
    public static boolean existAppForPackage(Context context, String apkPkg) {

        if (TextUtils.isEmpty(apkPkg)) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        // An app counts only if it has a launch intent that also resolves to an activity, so an
        // installed app with no launcher entry gives false.
        Intent intent = pm.getLaunchIntentForPackage(apkPkg);
        if (intent == null) {
            return false;
        }

        try {
            PackageManager pkgManager = context.getPackageManager();

            ResolveInfo resolveInfo = pkgManager.resolveActivity(intent, 0);

            if (resolveInfo != null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * 从 APK 文件获取包名
     *
     * @return
     */
    public static String getPackageNameFromApkFile(Context context, String filePath) {
        DebugLogUtil.d(LOG_TAG, "getPackageFromAPK = " + filePath);

        try {
            final PackageManager packageManager = context.getPackageManager();
            // Parsing is tried with GET_ACTIVITIES, then GET_SERVICES, then no flags, and the
            // first non-null result is used.
            PackageInfo info = packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);

            if (info == null) {
                info = packageManager.getPackageArchiveInfo(filePath, PackageManager.GET_SERVICES);
            }
            if (info == null) {
                info = packageManager.getPackageArchiveInfo(filePath, 0);
            }
            if (info == null) {
                return "";
            }

            ApplicationInfo appInfo = info.applicationInfo;

            // A null applicationInfo throws here and is caught; on every failure path the method
            // returns "" and never null.
            String packageName = appInfo.packageName;
            DebugLogUtil.d(LOG_TAG, "packageName = " + packageName);

            if (packageName != null && packageName.length() > 0) {
                return packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 根据包名杀死某一个应用程序
     */
    public static boolean forceStopAppByPackageName(final Context context, String packName) {
        final ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        Class<?> amClass = null;
        try {
            // forceStopPackage isn't part of the public SDK, so it is looked up by name with one
            // String parameter.
            amClass = Class.forName("android.app.ActivityManager");
            Method m = amClass.getMethod("forceStopPackage", new Class<?>[] {String.class });
            Object[] args = new Object[1];
            args[0] = packName;

            // Any exception thrown inside the call comes back wrapped by invoke, is caught, and
            // gives false; true means only that the call returned.
            m.invoke(am, args);

            DebugLogUtil.d(LOG_TAG, "kill: --------->" + packName);
        } catch (Exception ex) {
            DebugLogUtil.e(LOG_TAG, "forceStopPackage exception:" + ex.toString());
            return false;
        }

        return true;
    }

    /**
     * 获取当前进程进程名
     *
     * @param context
     * @return
     */
    public static String getCurrentProcessName(Context context) {
        String processName = "";

        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos = manager.getRunningAppProcesses();
            // Matches this process by pid. If getRunningAppProcesses returns null, the loop throws
            // inside the try and "" is returned.
            for (ActivityManager.RunningAppProcessInfo process : processInfos) {
                if (process.pid == pid) {
                    processName = process.processName;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return processName;
    }

}
