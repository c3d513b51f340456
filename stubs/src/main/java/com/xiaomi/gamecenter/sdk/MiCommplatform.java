// Stand-in for the Xiaomi game SDK (see the README's "Stand-ins").
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

/**
 * Stand-in for the Xiaomi game SDK, a sign-in service that is not rebuilt here. Each call is
 * logged under the tag "MiCommplatform"; the login succeeds at once with an empty account, and
 * the exit is always confirmed.
 */
public class MiCommplatform {
    private static final String TAG = "MiCommplatform";
    public static final int LOGIN_SUCCESS = 0;
    public static final int EXIT_CONFIRMED = 10001;
    private static final MiCommplatform sInstance = new MiCommplatform();

    public static MiCommplatform getInstance() {
        return sInstance;
    }

    public void onUserAgreed(Activity activity) {
        Log.i(TAG, "onUserAgreed");
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        Log.i(TAG, "miLogin");
        listener.finishLoginProcess(LOGIN_SUCCESS, new MiAccountInfo());
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        Log.i(TAG, "miAppExit");
        listener.onExit(EXIT_CONFIRMED);
    }
}
