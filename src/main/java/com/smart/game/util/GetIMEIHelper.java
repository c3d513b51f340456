/*
 * Resolves a device identifier string through a fixed fallback chain, under one class-wide lock.
 * getIMEI first asks TelephonyManager for slot 0 and then slot 1, using getImei on Android 8.0 and
 * later and getDeviceId before that. If both are empty it calls getOtherImei, which tries MEID per
 * slot, then a list of system properties, then the ANDROID_ID setting, and finally a random UUID.
 * Each helper catches its exceptions and returns an empty string or null, so an empty result just
 * moves the chain on to the next source.
 */
package com.smart.game.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GetIMEIHelper {

    private static final String DEFAULT_VALUE = "";

    private static final String DEFAULT_IMEI = "00000000000000";

    /**
     * System property keys, read in insertion order by getIMEIFromSystemProperty; the first
     * non-empty value wins, so the order here is the priority.
     */
    private static final List<String> sPropList = new ArrayList<String>();

    private static Object LOCK = null;

    static {
        sPropList.add("persist.sys.imei_for_y3");
        sPropList.add("persist.sys.imei1_for_y3");
        sPropList.add("persist.sys.meid_for_y3");
        sPropList.add("persist.radio.imei");
        sPropList.add("persist.radio.imei1");
        sPropList.add("persist.radio.meid");
        // Monitor that serializes every getIMEI call, so this class never runs its telephony and
        // property lookups concurrently.
        LOCK = new Object();
    }

    public static String getIMEI(Context context) {
        synchronized (LOCK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String imeiOreo = getAndroidOImei(context);
                if (!TextUtils.isEmpty(imeiOreo)) {
                    return imeiOreo;
                }
            } else {
                String imeiBeforeOreo = getBeforeAndroidOImei(context);
                if (!TextUtils.isEmpty(imeiBeforeOreo)) {
                    return imeiBeforeOreo;
                }
            }

            // Reached on either SDK branch when both slot lookups came back empty. The last step
            // of getOtherImei is a random UUID, so DEFAULT_IMEI below is returned only if that
            // step also yields an empty string.
            String imeiOther = getOtherImei(context);
            if (!TextUtils.isEmpty(imeiOther)) {
                return imeiOther;
            }

            // 获取不到
            return DEFAULT_IMEI;
        }
    }

    /**
     * 小于8.0时,调用getDeviceId()获取IMEI或者MEID
     */
    private static String getBeforeAndroidOImei(Context context) {
        String result = getDeviceFromTelephony(context, 0);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        result = getDeviceFromTelephony(context, 1);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return null;
    }

    /**
     * 8.0后，调用getImei()获取IMEI
     */
    private static String getAndroidOImei(Context context) {
        String result = getIMEIFromTelephony(context, 0);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        result = getIMEIFromTelephony(context, 1);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return null;
    }

    /**
     * 依次尝试MEID、系统属性、ANDROID_ID，最后使用随机UUID
     */
    private static String getOtherImei(Context context) {
        String result = getMEID(context, 0);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        result = getMEID(context, 1);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        result = getIMEIFromSystemProperty();
        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        result = getAndroidId(context);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        // A fresh UUID on each call, so when every earlier source is empty, two calls to getIMEI
        // return different values: "uid-" followed by the 36-character UUID text.
        result = getUUID();
        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        return null;
    }

    private static String getIMEIFromSystemProperty() {
        for (String prop : sPropList) {
            // getSystemProp yields "" both for an unset property and for a failed reflective call,
            // so either case falls through to the next key.
            String result = getSystemProp(prop);
            if (TextUtils.isEmpty(result)) {
                continue;
            }
            return result;
        }
        return DEFAULT_VALUE;
    }

    private static String getSystemProp(String key) {
        String result = DEFAULT_VALUE;
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method getMethod = cls.getMethod("get", String.class, String.class);
            // Calls the static SystemProperties.get(key, default) through reflection. The receiver
            // is null because the method is static, and "" is returned for unset keys.
            result = (String) getMethod.invoke(null, key, DEFAULT_VALUE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    private static String getAndroidId(Context ctx) {
        try {
            // Reads the ANDROID_ID key and prefixes "aid-", so a value "abc123" becomes
            // "aid-abc123"; any exception yields "".
            String androidID = Settings.System.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidID)) {
                return DEFAULT_VALUE;
            }
            return "aid-" + androidID;
        } catch (Exception ex) {
            return DEFAULT_VALUE;
        }
    }

    private static String getUUID() {
        try {
            String uniqueId = UUID.randomUUID().toString();
            return "uid-" + uniqueId;
        } catch (Exception ex) {
            return DEFAULT_VALUE;
        }
    }

    private static String getMEID(Context context, int slot) {
        try {
            TelephonyManager telManage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getMeid(int) exists only from API 26, so older releases return "" and let
            // getOtherImei continue with the system properties.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0
                return telManage.getMeid(slot);
            }
            return DEFAULT_VALUE;
        } catch (Exception ex) {
            ex.printStackTrace();
            return DEFAULT_VALUE;
        }
    }

    private static String getDeviceFromTelephony(Context context, int slot) {
        try {
            TelephonyManager telManage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Slot-indexed getDeviceId; a SecurityException or any other failure is printed and
            // mapped to "", which the caller treats like a missing value.
            return telManage.getDeviceId(slot);
        } catch (Exception ex) {
            ex.printStackTrace();
            return DEFAULT_VALUE;
        }
    }

    private static String getIMEIFromTelephony(Context context, int slot) {
        try {
            TelephonyManager telManage = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telManage.getImei(slot);
        } catch (Exception ex) {
            ex.printStackTrace();
            return DEFAULT_VALUE;
        }
    }
}
