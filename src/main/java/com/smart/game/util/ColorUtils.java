/*
 * Parses color strings with android.graphics.Color and returns 0 instead of throwing on bad input.
 */
package com.smart.game.util;

import android.graphics.Color;

import com.smart.game.debug.DebugLogUtil;

/**
 * 颜色相关的转换工具类
 */
public class ColorUtils {
    private static final String TAG = "ColorUtils";

    /**
     * color解析
     */
    public static int parseColor(String colorString) {
        // 0 is fully transparent black, returned when the string fails to parse.
        int color = 0;
        try {
            color = Color.parseColor(colorString);
        } catch (Exception e) {
            DebugLogUtil.e(TAG, "color prase error! colorStr:" + colorString);
            e.printStackTrace();
        }
        return color;
    }
}
