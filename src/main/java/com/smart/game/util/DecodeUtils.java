package com.smart.game.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 设备标识编码，写入 UserAgent 的 Id 字段
 */
public class DecodeUtils {

    /**
     * Base64 without line breaks, so the value stays on one line of the user agent. Null or empty
     * gives "".
     */
    public static String get(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
