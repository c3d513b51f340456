/*
 * Static wrappers that pass every call straight to android.util.Log with no level filter. mustLog
 * writes at info level.
 */
package com.smart.game.debug;

import android.util.Log;

/**
 * 日志工具类，统一经过 android.util.Log 输出
 */
public class DebugLogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, Throwable tr) {
        Log.w(tag, tr);
    }

    /**
     * 必须输出的日志
     */
    public static void mustLog(String tag, String msg) {
        Log.i(tag, msg);
    }
}
