/*
 * Reads the active network from ConnectivityManager and reports either whether it is connected or
 * its kind as a CONNECT_TYPE code. Both answers use the same lookup, so they agree on what counts
 * as offline.
 */
package com.smart.game.network.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetWorkUtils {

    /**
     * Connection types sent to the ad server as connect_type.
     */
    public static final int CONNECT_TYPE_NONE = 0;
    public static final int CONNECT_TYPE_WIFI = 1;
    public static final int CONNECT_TYPE_MOBILE = 2;
    public static final int CONNECT_TYPE_OTHER = 3;

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected();
    }

    public static int getConnectType(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // A missing network and one not yet connected both give 0, so a Wi-Fi network that is
        // still connecting reports none, not Wi-Fi.
        if (networkInfo == null || !networkInfo.isConnected()) {
            return CONNECT_TYPE_NONE;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return CONNECT_TYPE_WIFI;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return CONNECT_TYPE_MOBILE;
        }
        // Any other connected type, such as Ethernet, gives 3.
        return CONNECT_TYPE_OTHER;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
