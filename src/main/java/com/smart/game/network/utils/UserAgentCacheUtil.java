/*
 * Builds a browser-style user agent string from device build fields, locale, a device id and the
 * app version, and caches it in sUa. getUA and getUserAgent return the cached value, building it
 * on first call; getUaStringBySplice rebuilds the string on every call without touching the cache.
 */
package com.smart.game.network.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.smart.game.debug.DebugLogUtil;
import com.smart.game.util.AppOperateUtils;
import com.smart.game.util.DecodeUtils;
import com.smart.game.util.GetIMEIHelper;

import java.lang.reflect.Method;
import java.util.Locale;

public class UserAgentCacheUtil {

	private static final String CLASS_NAME_PRODUCTCONFIGURATION = "com.amigo.utils.ProductConfiguration";
	private static final String METHOD_NAME_GETUASTRING = "getUAString";
	
	private final static String TAG = "UserAgentCacheUtil";
	private static String sUa = null;

    public static String getUA(Context context){
        return getUserAgent(context);
    }

	/**
	 * Synchronized so concurrent first calls build the string only once; sUa is assigned nowhere
	 * else, so the value then stays fixed for the life of the process.
	 */
	public static synchronized String getUserAgent(Context context) {
		if (sUa == null) {
			sUa = getUaStringBySplice(context);
		}
		return sUa;
	}

	/**
	 * Reflectively calls a static no-argument method on the named class; any failure, such as the
	 * class being absent, is logged and yields null.
	 */
	private static Object getUaStringByInvoke() {
		Object uacontent = null;
		try {
			Class<?> aClass = Class.forName(CLASS_NAME_PRODUCTCONFIGURATION);
			Method getUaStringMethod = aClass.getMethod(METHOD_NAME_GETUASTRING);
			uacontent = getUaStringMethod.invoke(null);
		} catch (Exception e) {
			e.printStackTrace();
			DebugLogUtil.e(TAG, String.format("getUaStringInvoke e:%s", e));
		}
		DebugLogUtil.d(TAG, String.format("getUaStringInvoke uacontent:%s", uacontent));
		return uacontent;
	}

	public static String getUaStringBySplice(Context context) {
        String imei = DecodeUtils.get(GetIMEIHelper.getIMEI(context));
		String brandName = Build.BRAND;
		if (TextUtils.isEmpty(brandName)){
			brandName = "unknown";
		}

		String deviceName = Build.MODEL;
		if (TextUtils.isEmpty(deviceName) || deviceName.equals("unknown")){
			deviceName = "phone";
		}

		// Example: BRAND "Acme" and MODEL "X 1" give brand "Acme-X_1" and model "X_1"; an empty
		// MODEL becomes "phone" inside brand only, while model stays empty.
		String brand = brandName + "-" + deviceName;
		if (!TextUtils.isEmpty(brand)){
			brand = brand.replaceAll(" ", "_");
		}

		String model = Build.MODEL;
		if (!TextUtils.isEmpty(model) && !model.equals(brand)){
			model = model.replaceAll(" ", "_");
		}

		Locale locale = Locale.getDefault();
		// A default locale of en_US yields "en-us".
		String lan = locale.getLanguage() + "-" + locale.getCountry().toLowerCase();
		if (TextUtils.isEmpty(lan)){
			lan = "zh-cn";
		}

		String version = Build.VERSION.RELEASE;
		if (TextUtils.isEmpty(version)){
			version = "x.x";
		}

		String uacontent = "Mozilla/5.0 (Linux; U; Android " + version + "; " + lan +";" + brand + "/" + model
				+ " Build/IMM76D) AppleWebKit/534.30(KHTML,like Gecko)Version/4.0 Mobile Safari/534.30";
		// 在末尾追加设备标识
		if (uacontent != null && !uacontent.isEmpty()){
			// The id is joined after exactly one space, whichever way the string ends.
			if (uacontent.endsWith(" ")){
				uacontent += "Id/" + imei;
			}else{
				uacontent += " Id/" + imei;
			}
		}

        String displayVersion = Build.DISPLAY;
        uacontent += " RV/" + displayVersion;

        String apkVersionName = AppOperateUtils.getCurrentApkVersionName(context);
        uacontent += " AV/" + apkVersionName;

        uacontent += " AVC/" + AppOperateUtils.getCurrentApkVersionCode(context);

        DebugLogUtil.d(TAG, "getUaString uacontent:" + uacontent);
        return uacontent;
	}
}
