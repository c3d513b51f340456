/*
 * Static wrappers over android.util.Log with no filtering: d and debug both log at debug level,
 * log writes at info and error at error level.
 */
package com.smart.jjadsdk.log;

import android.util.Log;

/**
 * 广告 SDK 日志
 */
public class AdLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
