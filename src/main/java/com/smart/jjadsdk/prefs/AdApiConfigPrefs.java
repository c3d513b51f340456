/*
 * Keeps ad API settings in one private SharedPreferences file through a single shared instance:
 * the times of the last ad package request and the last location fix, a package-name string, and
 * longitude and latitude stored as strings. Every read and write goes through
 * SharedPreferencesHelper.
 */
package com.smart.jjadsdk.prefs;

import android.content.Context;

/**
 * 广告api相关配置信息
 */
public class AdApiConfigPrefs extends SharedPreferencesHelper{

    /**
     * Volatile so the double-checked lock in getInstance hands other threads a fully built object.
     */
    private static volatile AdApiConfigPrefs instance = null;

    protected AdApiConfigPrefs(Context context){
        super(context, "smart_jj_adapi_config_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is kept; later callers get the same instance whatever context
     * they pass.
     */
    public static AdApiConfigPrefs getInstance(Context context){
        if(null == instance){
            synchronized (AdApiConfigPrefs.class){
                if(null == instance){
                    instance = new AdApiConfigPrefs(context);
                }
            }
        }
        return instance;
    }

    public long getRequestAdPackageLastTime() {
        return getLong("reques_ad_package_last_time", 0L);
    }

    public void setRequestAdPackageLastTime() {
        saveLong("reques_ad_package_last_time", System.currentTimeMillis());
    }


    public long getLocationTime() {
        return getLong("smart_jj_location_time", 0L);
    }

    public void setLocationTime() {
        saveLong("smart_jj_location_time", System.currentTimeMillis());
    }

    public String getPackageNameData() {
        return getString("adapi_packagename_data", "");
    }

    public void setPackageNameData(String pkName) {
        synchronized (instance) {
            saveString("adapi_packagename_data", pkName);
        }
    }

    public String getLongitude() {
        // Returns "-999" until a longitude has been saved; getLatitude does the same.
        return getString("smart_jj_lot", "-999");
    }

    public void setLongitude(String lot) {
        saveString("smart_jj_lot", lot);
    }

    public String getLatitude() {
        return getString("smart_jj_lat", "-999");
    }

    public void setLatitude(String lat) {
        saveString("smart_jj_lat", lat);
    }
}
