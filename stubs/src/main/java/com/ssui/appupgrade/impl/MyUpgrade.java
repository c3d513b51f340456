// Stand-in for the upgrade SDK (see the README's "Stand-ins").
package com.ssui.appupgrade.impl;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the upgrade SDK. There is no upgrade server here: each call is logged under the
 * tag "MyUpgrade", and the check reports no update.
 */
public class MyUpgrade {
    private static final String TAG = "MyUpgrade";
    private static final MyUpgrade sInstance = new MyUpgrade();

    public static MyUpgrade getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        Log.i(TAG, "init");
    }

    public void setIsIncUpgrade(boolean isIncUpgrade) {
        Log.i(TAG, "setIsIncUpgrade " + isIncUpgrade);
    }

    public void setChannel(String channel) {
        Log.i(TAG, "setChannel " + channel);
    }

    public void checVersion() {
        Log.i(TAG, "checVersion: no update");
    }
}
