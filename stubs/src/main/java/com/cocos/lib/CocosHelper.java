// Stand-in for the Cocos engine (see the README's "Stand-ins").
package com.cocos.lib;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos engine's helper. Without the engine there is no game thread, so the
 * main looper plays its part.
 */
public class CocosHelper {

    private static final Handler sGameThreadHandler = new Handler(Looper.getMainLooper());

    public static void runOnGameThread(Runnable runnable) {
        sGameThreadHandler.post(runnable);
    }
}
