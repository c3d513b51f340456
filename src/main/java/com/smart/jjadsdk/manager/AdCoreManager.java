/*
 * Holds the ad SDK's process-wide state in one eagerly created instance, so getInstance never
 * returns null. init keeps the application context and may copy the device's last known position
 * into AdApiConfigPrefs as strings. getLatitude and getLongitude read those strings back through
 * the prefs of the context they are handed, so they do not depend on init having run. The tracking
 * getters delegate to GetIMEIHelper and to the JJAdSDk config.
 */
package com.smart.jjadsdk.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.smart.game.util.GetIMEIHelper;
import com.smart.jjadsdk.JJAdSDk;
import com.smart.jjadsdk.log.AdLog;
import com.smart.jjadsdk.prefs.AdApiConfigPrefs;

/**
 * 广告 SDK 核心状态：应用上下文、位置、追踪标识
 */
public class AdCoreManager {
    private static final String TAG = "AdCoreManager";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long LOCATION_EXPIRE_TIME = 24 * 60 * 60 * 1000L;
    private static final double NO_LOCATION = -999.0;
    private static final AdCoreManager sInstance = new AdCoreManager();

    private Context mAppContext;

    public static AdCoreManager getInstance() {
        return sInstance;
    }

    /**
     * Keeps the application context. The stored location is refreshed from the last known one
     * when it is older than a day and the location permission is granted.
     */
    public void init(Context context) {
        mAppContext = context.getApplicationContext();
        AdApiConfigPrefs prefs = AdApiConfigPrefs.getInstance(mAppContext);
        // Example: a location time stamped ten hours ago gives 36,000,000 < 86,400,000, so init
        // returns without touching the prefs.
        if (System.currentTimeMillis() - prefs.getLocationTime() < LOCATION_EXPIRE_TIME
                || mAppContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) mAppContext.getSystemService(Context.LOCATION_SERVICE);
        // The first enabled provider with a non-null last location wins. If no provider has one,
        // nothing is written, and the next init tries again.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                AdLog.d(TAG, "init: location from " + provider);
                prefs.setLatitude(String.valueOf(location.getLatitude()));
                prefs.setLongitude(String.valueOf(location.getLongitude()));
                prefs.setLocationTime();
                return;
            }
        }
    }

    public Context getContext() {
        return mAppContext;
    }

    public void destroy() {
        mAppContext = null;
    }

    /**
     * -999 when no location is stored.
     */
    public double getLatitude(Context context) {
        return parseLocation(AdApiConfigPrefs.getInstance(context.getApplicationContext()).getLatitude());
    }

    public double getLongitude(Context context) {
        return parseLocation(AdApiConfigPrefs.getInstance(context.getApplicationContext()).getLongitude());
    }

    /**
     * Double.parseDouble throws for null as well as for non-numeric text, so both give
     * NO_LOCATION.
     */
    private static double parseLocation(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return NO_LOCATION;
        }
    }

    /**
     * The device id the ad requests send.
     */
    public String getTrackingId(Context context) {
        return GetIMEIHelper.getIMEI(context);
    }

    /**
     * The configured ad app id, or "" before JJAdSDk.init.
     */
    public String getTrackingKey(Context context) {
        return JJAdSDk.getsJjadConfig() == null ? "" : JJAdSDk.getsJjadConfig().getmADAppId();
    }
}
