// Stand-in for the ad manager SDK (see the README's "Stand-ins").
package com.smart.system.advertisement.tracking;

import android.content.Context;
import android.util.Log;

import com.smart.system.advertisement.config.AdConfigData;

/**
 * Stand-in for the ad manager SDK's click tracking: the click is only logged under the tag
 * "AdEventTracker".
 */
public class AdEventTracker {
    private static final String TAG = "AdEventTracker";

    public static void trackClick(Context context, AdConfigData adConfigData, String fromId) {
        Log.i(TAG, "trackClick " + fromId);
    }
}
