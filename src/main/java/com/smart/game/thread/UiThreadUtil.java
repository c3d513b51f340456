/*
 * Lazily created singleton holding a Handler on the main looper; runOnUiThread and
 * postDelayedOnUiThread queue runnables that later run on the main thread, even when called from
 * the main thread itself.
 */
package com.smart.game.thread;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtil {
    private static final String TAG = "ThreadManager";

    private Handler mMainHandler;
    private volatile static UiThreadUtil sInstance = null;

    private UiThreadUtil() {
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    public static UiThreadUtil getInstance() {
        // Double-checked locking; the volatile field keeps other threads from seeing a partly
        // built instance.
        if (sInstance == null) {
            synchronized (UiThreadUtil.class) {
                if (sInstance == null) {
                    sInstance = new UiThreadUtil();
                }
            }
        }
        return sInstance;
    }

    public Handler getMainHandler() {
        return mMainHandler;
    }

    public void runOnUiThread(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    public void postDelayedOnUiThread(Runnable run, long delayMillis) {
        getMainHandler().postDelayed(run, delayMillis);
    }
}
