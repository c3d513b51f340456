/*
 * Wraps one named SharedPreferences file so subclasses can read and write long and string values
 * by key; each method looks the file up again from the stored context, name and mode rather than
 * holding a reference to it.
 */
package com.smart.jjadsdk.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * sp操作帮助类
 */
public class SharedPreferencesHelper {

    private Context context;
    private String prefsName;
    private int mode;

    protected SharedPreferencesHelper(Context context, String prefsName, int mode){
        this.context = context;
        this.prefsName = prefsName;
        this.mode = mode;
    }

    protected void saveLong(String key, long value){
        SharedPreferences preferences = context.getSharedPreferences(prefsName, mode);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        // apply() updates the in-memory values at once, so a following get sees them, and writes
        // to disk in the background without reporting failure.
        editor.apply();
    }

    protected long getLong(String key, long defValue){
        SharedPreferences preferences = context.getSharedPreferences(prefsName, mode);
        return preferences.getLong(key, defValue);
    }

    protected void saveString(String key, String value){
        SharedPreferences preferences = context.getSharedPreferences(prefsName, mode);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    protected String getString(String key, String defValue){
        SharedPreferences preferences = context.getSharedPreferences(prefsName, mode);
        return preferences.getString(key, defValue);
    }
}
